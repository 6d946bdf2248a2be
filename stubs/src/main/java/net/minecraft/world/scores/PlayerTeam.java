// Stand-in for Minecraft's team: the prefix and suffix shown around its members' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    /**
     * There are no setters here, so the prefix and suffix always stay empty, unlike a Minecraft
     * team.
     */
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public Component getPlayerPrefix() {
        return prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }
}
