// Stand-in of Minecraft's level for building and running the mod here: its dimension, time and scoreboard.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> END = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "the_end"));

    private final ResourceKey<Level> dimension;
    /**
     * Each level owns its own scoreboard in this stub, whereas the game's server levels all return
     * the server's single scoreboard.
     */
    private final Scoreboard scoreboard = new Scoreboard();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
