// Stand-in for Minecraft's component contents.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text these contents show. */
    String text();
}
