// Stand-in for Minecraft's mouse button event: the button counts from 0 (left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
