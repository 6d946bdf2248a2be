// Stand-in for Minecraft's network packet.
package net.minecraft.network.protocol;

/** T: the side's listener that handles it (raw where a packet names none). */
public interface Packet<T> {
}
