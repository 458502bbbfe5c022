// Stand-in of Minecraft's entity for building and running the mod here: type, UUID, position, custom name and removal.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    public double xo;
    public double yo;
    public double zo;
    private double x;
    private double y;
    private double z;
    private Component customName;
    private boolean removed;
    private int remainingFireTicks;
    /** Whether the eyes were in water at the last tick. */
    public boolean wasEyeInWater;

    /**
     * The level argument is dropped in this stub, whereas the game's entity keeps its level.
     */
    public Entity(EntityType<?> type, Level level) {
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + type.eyeHeight(), z);
    }

    /** Moves the entity; the previous position stays in xo/yo/zo until the next tick. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public float getBbHeight() {
        return type.height();
    }

    public float distanceTo(Entity other) {
        return (float) position().distanceTo(other.position());
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public boolean isUnderWater() {
        return wasEyeInWater;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}
