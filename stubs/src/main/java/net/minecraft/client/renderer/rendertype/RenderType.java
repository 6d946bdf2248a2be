// Stand-in for Minecraft's render type: a name and the texture it draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return name;
    }
}
