// Stand-in for Minecraft's block set type: the wood or metal a door or trapdoor is made of.
package net.minecraft.world.level.block.state.properties;

/**
 * Only the name here; Minecraft's also holds sounds and whether a hand can open it.
 */
public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
}
