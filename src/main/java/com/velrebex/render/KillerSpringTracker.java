package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks Killer Springs (a "Killer Spring" nametag over the spring's entity) and exposes an anchor for
 * each, plus the seconds left on the nearest spring's timer for the HUD.
 */
public final class KillerSpringTracker {
	/** How far the spring's entity may stand from its nametag. */
	private static final double BODY_RANGE = 3.0;
	/** How far a timer hologram may float from the nametag it belongs to. */
	private static final double TIMER_RANGE = 1.0;

	public static final class EspAnchor {
		/** y is the bottom of the box; height is the spring entity's height. */
		public final double x, y, z, height;

		public EspAnchor(double x, double y, double z, double height) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.height = height;
		}

		public Vec3 mid() {
			return new Vec3(x, y + height / 2.0, z);
		}
	}

	private static final List<EspAnchor> espAnchors = new ArrayList<>();
	private static double timerSeconds = -1.0;

	private KillerSpringTracker() {}

	public static void update(Minecraft client, List<Entity> entities) {
		// Anchors are rebuilt on every call, so a spring that is gone loses its anchor at once.
		espAnchors.clear();
		timerSeconds = -1.0;
		if (client.player == null || client.level == null) return;

		Set<UUID> springs = new HashSet<>();
		double nearestDist = Double.MAX_VALUE;
		for (Entity tag : entities) {
			if (!tag.hasCustomName() || tag.getCustomName() == null) continue;
			if (!tag.getCustomName().getString().toLowerCase().contains("killer spring")) continue;
			Entity spring = findSpring(client, entities, tag);
			// Two nametags over one entity still give one anchor.
			if (spring == null || !springs.add(spring.getUUID())) continue;
			espAnchors.add(new EspAnchor(spring.getX(), spring.getY(), spring.getZ(), spring.getBbHeight()));
			double dist = client.player.distanceTo(spring);
			if (dist < nearestDist) {
				nearestDist = dist;
				timerSeconds = findTimer(entities, tag);
			}
		}
	}

	/**
	 * The nearest entity at or below the nametag within BODY_RANGE, leaving out the local player and
	 * other named armor stands, which are holograms.
	 */
	private static Entity findSpring(Minecraft client, List<Entity> entities, Entity tag) {
		Entity nearest = null;
		double nearestDist = BODY_RANGE;
		for (Entity e : entities) {
			if (e == tag || e == client.player || e.getY() > tag.getY()) continue;
			if (e.hasCustomName() && "minecraft:armor_stand".equals(NametagEspConfig.getEntityTypeId(e))) continue;
			double dist = tag.distanceTo(e);
			if (dist <= nearestDist) {
				nearestDist = dist;
				nearest = e;
			}
		}
		return nearest;
	}

	/** Seconds in the nametag itself, else in the nearest named hologram within TIMER_RANGE of it. */
	private static double findTimer(List<Entity> entities, Entity tag) {
		double seconds = -1.0;
		double nearestDist = Double.MAX_VALUE;
		for (Entity e : entities) {
			if (!e.hasCustomName() || e.getCustomName() == null) continue;
			double s = IchorTracker.parseSeconds(e.getCustomName().getString());
			double dist = tag.distanceTo(e);
			if (s >= 0 && dist <= TIMER_RANGE && dist < nearestDist) {
				nearestDist = dist;
				seconds = s;
			}
		}
		return seconds;
	}

	public static List<EspAnchor> getEspAnchors() {
		// Callers receive the live list, which is cleared and refilled on every update.
		return espAnchors;
	}

	/** Seconds left on the nearest spring's timer, or -1 when there is none. */
	public static double getTimerSeconds() {
		return timerSeconds;
	}
}
