// Stand-in for Minecraft's holder lookup: the registries a save or load may consult (here the
// built-in ones, read directly).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
