package com.velrebex.render;

import com.velrebex.config.NametagEspConfig;

import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Picks out ichor among nearby entities and keeps the seconds left on the nearest ichor's timer for
 * the HUD.
 */
public final class IchorTracker {
	/** Ichor within this many blocks of a "Spawned by" boss marker belongs to the boss fight. */
	private static final double BOSS_RANGE = 4.0;

	private static double timerSeconds = -1.0;

	private IchorTracker() {}

	public static void update(Minecraft client, List<Entity> entities) {
		// The timer is cleared first, so it stays -1 when no ichor timer is in view.
		timerSeconds = -1.0;
		if (client.player == null || client.level == null) return;

		double nearestDist = Double.MAX_VALUE;
		for (Entity e : entities) {
			if (e == client.player || !isIchor(e) || isNearBoss(e)) continue;
			double seconds = parseSeconds(nameOf(e));
			double dist = client.player.distanceTo(e);
			if (seconds >= 0 && dist < nearestDist) {
				nearestDist = dist;
				timerSeconds = seconds;
			}
		}
	}

	public static boolean isIchor(Entity entity) {
		return NametagEspConfig.isIchor(entity);
	}

	public static boolean isNearBoss(Entity entity) {
		List<Entity> entities = NearbyEntityCache.getEntities(Minecraft.getInstance());
		return WarningHudRenderer.findNearestSpawnedByMarker(entities, entity.position(), BOSS_RANGE) != null;
	}

	/** Seconds left on the nearest ichor's timer, or -1 when there is none. */
	public static double getTimerSeconds() {
		return timerSeconds;
	}

	/** The custom name, else the cached name, else "". */
	static String nameOf(Entity e) {
		if (e.hasCustomName() && e.getCustomName() != null) return e.getCustomName().getString();
		return NametagEspConfig.getCachedEntityName(e.getUUID());
	}

	/** The first "<number>s" in the text, such as 12.3 for "Ichor 12.3s", or -1 when there is none. */
	static double parseSeconds(String text) {
		Matcher m = NametagEspConfig.findWarningTimer(text, 0);
		return m != null ? Double.parseDouble(m.group(1)) : -1.0;
	}
}
