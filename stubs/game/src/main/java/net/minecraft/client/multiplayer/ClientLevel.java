// Stand-in of Minecraft's client-side level for building and running the mod here: the entities the server has sent.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entity.discard();
    }

    /** The entities in the level; a discarded one has left it. */
    public Iterable<Entity> entitiesForRendering() {
        entities.removeIf(entity -> !entity.isAlive());
        return entities;
    }

    /** Entities other than except whose boxes touch the area and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entitiesForRendering()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** A client tick: the game time advances and each entity keeps its previous position. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        for (Entity entity : entitiesForRendering()) entity.tick();
    }
}
