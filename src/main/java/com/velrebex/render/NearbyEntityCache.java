/*
 * Keeps one shared snapshot of the entities in a cube around the camera, plus the subset that are
 * armor stands with a custom name, so several callers per frame reuse a single world query. Both
 * getters run the same rebuild check first, so whichever is called first in a window refreshes
 * both lists together. A rebuild happens when the world object changes, the configured render
 * distance changes, 50 ms have passed, or the last snapshot was empty. invalidate forces the next
 * call to rebuild.
 */
package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Caches nearby entities, rebuilding at most every 50 ms unless the world or radius changes.
 */
public final class NearbyEntityCache {
    private static final long REBUILD_INTERVAL_MS = 50L;

    /**
     * Empty at start, which also forces a rebuild on the first call.
     */
    private static List<Entity> entities = List.of();
    private static List<Entity> namedArmorStands = List.of();
    private static long lastRebuildMs = 0L;
    /**
     * -1 so the first configured radius is treated as a change.
     */
    private static double lastRadius = -1.0;
    /**
     * Identity hash of the last world object, compared to detect a world switch.
     */
    private static int lastWorldIdentity = 0;

    private NearbyEntityCache() {
    }

    public static List<Entity> getEntities(Minecraft client) {
        rebuildIfNeeded(client);
        return entities;
    }

    public static List<Entity> getNamedArmorStands(Minecraft client) {
        rebuildIfNeeded(client);
        return namedArmorStands;
    }

    /**
     * Zeroing the timestamp and emptying the lists each make the next getter call rebuild.
     */
    public static void invalidate() {
        lastRebuildMs = 0L;
        entities = List.of();
        namedArmorStands = List.of();
    }

    private static void rebuildIfNeeded(Minecraft client) {
        // With no world the lists become empty but the world, radius and time records stay as they
        // were.
        if (client == null || client.level == null || client.player == null) {
            entities = List.of();
            namedArmorStands = List.of();
            return;
        }

        long now = System.currentTimeMillis();
        int worldId = System.identityHashCode(client.level);
        double radius = NametagEspConfig.getRenderDistance();

        // An empty snapshot never counts as fresh, so an area with no entities is rescanned on
        // every call.
        if (worldId == lastWorldIdentity
            && radius == lastRadius
            && now - lastRebuildMs < REBUILD_INTERVAL_MS
            && !entities.isEmpty()) {
            return;
        }

        // The cube has half-side radius; its corners reach beyond a sphere of that radius, so
        // callers still cull by squared distance.
        Vec3 cam = client.gameRenderer.mainCamera().position();
        AABB searchArea = new AABB(
            cam.x - radius,
            cam.y - radius,
            cam.z - radius,
            cam.x + radius,
            cam.y + radius,
            cam.z + radius
        );

        // A null excluded entity and an always-true filter take every entity in the box, the
        // player included.
        List<Entity> found = client.level.getEntities(
            (Entity) null,
            searchArea,
            e -> true
        );

        List<Entity> stands = new ArrayList<>();
        for (Entity e : found) {
            // Only entities that report a custom name are candidates.
            if (!e.hasCustomName() || e.getCustomName() == null) {
                continue;
            }
            String type = NametagEspConfig.getEntityTypeId(e);
            if ("minecraft:armor_stand".equals(type)) {
                stands.add(e);
            }
        }

        // Wrapped read-only so no caller can alter the shared snapshot.
        entities = Collections.unmodifiableList(found);
        namedArmorStands = Collections.unmodifiableList(stands);
        lastRebuildMs = now;
        lastRadius = radius;
        lastWorldIdentity = worldId;
    }
}
