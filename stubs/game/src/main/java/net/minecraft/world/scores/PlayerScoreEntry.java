// Stand-in of Minecraft's scoreboard entry for building and running the mod here.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value, Component display) {
    /** The line's own text: its display name, else the owner name. */
    public Component ownerName() {
        return display != null ? display : Component.literal(owner);
    }
}
