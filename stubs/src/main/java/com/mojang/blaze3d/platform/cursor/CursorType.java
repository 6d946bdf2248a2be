// Stand-in for Minecraft's cursor shape.
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
}
