// Stand-in for Minecraft's score of one owner (a player name or a sidebar line).
package net.minecraft.world.scores;

public record PlayerScoreEntry(String owner, int value) {
}
