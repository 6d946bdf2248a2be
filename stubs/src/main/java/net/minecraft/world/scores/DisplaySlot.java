// Stand-in for Minecraft's scoreboard display slots.
package net.minecraft.world.scores;

public enum DisplaySlot {
    /**
     * Only the sidebar; Minecraft also has the list, below-name and team-colour slots.
     */
    SIDEBAR
}
