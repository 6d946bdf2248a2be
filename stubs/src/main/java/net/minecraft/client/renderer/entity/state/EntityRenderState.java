// Stand-in for Minecraft's entity render state: what the renderer extracted from the entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public boolean isInvisible;
    public Component nameTag;
    public Component scoreText;
    /** The stand-in's own: which entity was extracted, for the frame's printout. */
    public String entityName;
}
