// Stand-in for Minecraft's scoreboard: objectives, the one shown in each display slot, the scores
// of each objective by owner, and the teams of owners.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teamOf = new HashMap<>();

    public Objective addObjective(String name, Component displayName) {
        // This returns the existing objective for a taken name, where Minecraft's addObjective
        // throws IllegalArgumentException.
        return objectives.computeIfAbsent(name, n -> new Objective(n, displayName));
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displayed.put(slot, objective);
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public void setScore(String owner, Objective objective, int value) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, value);
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return scores.getOrDefault(objective, Map.of()).entrySet().stream()
                .map(e -> new PlayerScoreEntry(e.getKey(), e.getValue())).toList();
    }

    public PlayerTeam getPlayersTeam(String owner) {
        // Always null here, as nothing ever adds to teamOf.
        return teamOf.get(owner);
    }
}
