// Stand-in of Minecraft's scoreboard for building and running the mod here: objectives, display slots, scores and teams as the server sets them.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /**
     * Only builds the objective, unlike Minecraft's scoreboard, which also stores it by name and
     * throws when an objective with that name already exists.
     */
    public Objective addObjective(String name, Component displayName) {
        return new Objective(name, displayName);
    }

    public synchronized void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displayObjectives.put(slot, objective);
    }

    public synchronized Objective getDisplayObjective(DisplaySlot slot) {
        return displayObjectives.get(slot);
    }

    /** Sets a line's score, as the server's score update does. */
    public synchronized void setScore(String owner, Objective objective, int value) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(owner, new PlayerScoreEntry(owner, value, null));
    }

    public synchronized void resetSinglePlayerScore(String owner, Objective objective) {
        Map<String, PlayerScoreEntry> entries = scores.get(objective);
        if (entries != null) entries.remove(owner);
    }

    public synchronized Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
    }

    public synchronized PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public synchronized boolean addPlayerToTeam(String player, PlayerTeam team) {
        return teamsByPlayer.put(player, team) != team;
    }

    public synchronized PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
