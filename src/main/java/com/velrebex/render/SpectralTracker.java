/*
 * Keeps a per-owner state machine for Spectral bat swarms around allowed boss markers and turns
 * the active ones into anchor points each frame. update() runs scanOwnership at most once every 50
 * ms, then calls rebuildAnchors on every call. scanOwnership finds boss markers whose custom name
 * parses to an allowed owner and arms that owner when a "spectral"-named entity is attributed to
 * the marker. It marks the swarm active once attributed bats are nearby. rebuildAnchors reads that
 * static state and places one anchor at each live active marker's interpolated position, which
 * isSpectralActive and getActiveAnchors then expose.
 */
package com.velrebex.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks Spectral bat swarms around allowed boss markers and exposes an anchor for each active swarm.
 */
public final class SpectralTracker {
	/**
	 * Search radius used to decide whether a "spectral"-named entity belongs to a given boss
	 * marker.
	 */
	private static final double CLUSTER_RANGE = 4.0;
	private static final double SWARM_RADIUS  = 8.0;
	/**
	 * Vertical band in which a bat can count toward a swarm, checked separately from the 3D
	 * distance limit.
	 */
	private static final double BOSS_VERTICAL_RADIUS = 32.0;

	/**
	 * Anchor sits 0.7 below the marker's position; mid() adds 0.6 back, so it lands 0.1 below the
	 * marker.
	 */
	public static final class SpectralAnchor {
		public final double x, y, z;

		public SpectralAnchor(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Vec3 pos() {
			return new Vec3(x, y, z);
		}

		public Vec3 mid() {
			return new Vec3(x, y + 0.6, z);
		}
	}

	/**
	 * One instance per lowercase owner name; armed means a spectral tag was seen, and swarmActive
	 * means armed with at least one attributed bat.
	 */
	private static final class BossSpectralState {
		boolean armed;
		boolean swarmActive;
		long lastSeenSpectralTime;
		UUID bossMarkerId;
	}

	private static final List<SpectralAnchor> activeAnchors = new ArrayList<>();
	private static final Map<String, BossSpectralState> stateByOwner = new HashMap<>();
	/**
	 * Starts at 0, so the first update always scans.
	 */
	private static long lastScan = 0L;

	private SpectralTracker() {}

	public static void update(Minecraft client, List<Entity> entities) {
		if (client.player == null || client.level == null) return;

		long now = System.currentTimeMillis();
		if (now - lastScan >= 50L) {
			lastScan = now;
			scanOwnership(client, entities);
		}

		// Runs even on calls that skip the scan, so anchors follow interpolated marker positions
		// between scans.
		rebuildAnchors(client, entities);
	}

	private static void scanOwnership(Minecraft client, List<Entity> entities) {
		List<Entity> bosses = findAllowedBossMarkers(entities);
		if (bosses.isEmpty()) {
			// With no allowed markers, all owner state is dropped, and rebuildAnchors then leaves
			// the anchor list empty.
			stateByOwner.clear();
			return;
		}

		long now = System.currentTimeMillis();
		Set<String> activeOwners = new HashSet<>();

		for (Entity bossMarker : bosses) {
			String owner = WarningHudRenderer.parseSpawnedByOwner(
					bossMarker.getCustomName() != null ? bossMarker.getCustomName().getString() : "");
			if (owner == null) continue;

			// Owners that differ only in case share one state; if two markers parse to the same
			// owner, the last one processed sets bossMarkerId.
			String key = owner.toLowerCase();
			activeOwners.add(key);
			BossSpectralState state = stateByOwner.computeIfAbsent(key, k -> new BossSpectralState());
			state.bossMarkerId = bossMarker.getUUID();

			boolean hasSpectralTag = false;
			for (Entity e : entities) {
				if (!e.hasCustomName() || e.getCustomName() == null) continue;
				String nameText = e.getCustomName().getString().toLowerCase();
				// The tag counts only when this marker is the nearest spawned-by marker within
				// CLUSTER_RANGE of the tagged entity, so a neighbouring boss's tag is ignored.
				if (nameText.contains("spectral") && ownedByMarker(entities, e, bossMarker, CLUSTER_RANGE)) {
					hasSpectralTag = true;
					break;
				}
			}
			if (hasSpectralTag) {
				state.armed = true;
				state.lastSeenSpectralTime = now;
			}
			int batsNear = 0;

			// A fresh state has lastSeenSpectralTime 0, so it skips bat counting until a tag arms
			// it.
			if (state.armed || now - state.lastSeenSpectralTime < 6000) {
				for (Entity e : entities) {
					if (!(e instanceof Bat)) continue;
					if (!nearBossVertical(bossMarker, e)) continue;
					// A bat must be within 8 blocks of the marker and have this marker as its
					// nearest spawned-by marker within 10 blocks.
					if (bossMarker.distanceTo(e) <= SWARM_RADIUS && ownedByMarker(entities, e, bossMarker, 10.0)) {
						batsNear++;
					}
				}
			}

			// Example: a tag seen at t=0 arms the state and one bat activates the swarm; when the
			// bats are gone, both flags reset. If the state is armed but no bat appears and the
			// tag is unseen past t=7000, the third branch disarms it.
			if (state.armed && batsNear >= 1) {
				state.swarmActive = true;
			} else if (state.swarmActive && batsNear == 0) {
				state.armed = false;
				state.swarmActive = false;
			} else if (now - state.lastSeenSpectralTime > 7000) {
				state.armed = false;
				state.swarmActive = false;
			}
		}

		// Forgets owners whose marker was not present in this scan.
		stateByOwner.keySet().removeIf(k -> !activeOwners.contains(k));
	}

	private static void rebuildAnchors(Minecraft client, List<Entity> entities) {
		activeAnchors.clear();
		if (stateByOwner.isEmpty()) return;

		Map<UUID, Entity> byId = new HashMap<>(Math.max(16, entities.size() * 2));
		for (Entity e : entities) {
			if (e != null) byId.put(e.getUUID(), e);
		}

		for (BossSpectralState state : stateByOwner.values()) {
			if (!state.swarmActive || state.bossMarkerId == null) continue;
			Entity bossMarker = byId.get(state.bossMarkerId);
			if (bossMarker == null || !bossMarker.isAlive()) continue;
			Vec3 p = lerpPos(bossMarker);
			// The anchor is placed 0.7 below the marker's interpolated position.
			activeAnchors.add(new SpectralAnchor(p.x, p.y - 0.7, p.z));
		}
	}

	private static Vec3 lerpPos(Entity e) {
		// Defaults to 1.0, meaning the current position, when the partial tick cannot be read.
		float pt = 1.0f;
		try {
			var mc = Minecraft.getInstance();
			if (mc != null) pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		} catch (Exception ignored) {}
		return new Vec3(
				Mth.lerp(pt, e.xo, e.getX()),
				Mth.lerp(pt, e.yo, e.getY()),
				Mth.lerp(pt, e.zo, e.getZ()));
	}

	private static List<Entity> findAllowedBossMarkers(List<Entity> entities) {
		List<Entity> bosses = new ArrayList<>();
		for (Entity e : entities) {
			if (!e.hasCustomName() || e.getCustomName() == null) continue;
			String owner = WarningHudRenderer.parseSpawnedByOwner(e.getCustomName().getString());
			if (owner == null || !WarningHudRenderer.isAllowedBossOwner(owner)) continue;
			bosses.add(e);
		}
		return bosses;
	}

	private static boolean ownedByMarker(List<Entity> entities, Entity e, Entity bossMarker, double range) {
		Entity nearest = WarningHudRenderer.findNearestSpawnedByMarker(entities, e.position(), range);
		// Identity comparison; a null result, when no marker is in range, counts as not owned.
		return nearest == bossMarker;
	}

	private static boolean nearBossVertical(Entity boss, Entity other) {
		return Math.abs(boss.getY() - other.getY()) <= BOSS_VERTICAL_RADIUS;
	}

	public static boolean isSpectralActive() {
		return !activeAnchors.isEmpty();
	}

	public static List<SpectralAnchor> getActiveAnchors() {
		// Returns the internal list itself, which every update clears and refills.
		return activeAnchors;
	}
}
