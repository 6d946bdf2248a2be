// Stand-in for Minecraft's render type factory.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each call makes a new record, unlike Minecraft's cached types; equal arguments still compare
 * equal.
 */
public final class RenderTypes {
    public static final RenderType LINES = new RenderType("lines", null);

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucentCull(Identifier texture) {
        return new RenderType("entity_translucent_cull", texture);
    }

    public static RenderType outline(Identifier texture) {
        return new RenderType("outline", texture);
    }
}
