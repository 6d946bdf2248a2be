// Stand-in for Minecraft's team: the prefix and suffix shown around its members' names.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Component getPlayerPrefix() {
        return prefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.prefix = prefix;
    }

    public Component getPlayerSuffix() {
        return suffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.suffix = suffix;
    }
}
