// Stand-in of Minecraft's scoreboard team for building and running the mod here: the prefix and suffix around its players' names.
package net.minecraft.world.scores;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();
    private TeamColor color;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix == null ? Component.empty() : prefix;
    }

    public Component getPlayerSuffix() {
        return playerSuffix;
    }

    public void setPlayerSuffix(Component suffix) {
        this.playerSuffix = suffix == null ? Component.empty() : suffix;
    }

    public Optional<TeamColor> getColor() {
        return Optional.ofNullable(color);
    }

    public void setColor(TeamColor color) {
        this.color = color;
    }
}
