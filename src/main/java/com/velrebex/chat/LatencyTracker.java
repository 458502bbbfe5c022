/*
 * Measures round-trip time by sending a timestamped ping request every PING_INTERVAL_TICKS
 * eligible ticks, and smoothing the times reported to onPong. All state is static and shared by
 * the tick, pong and query methods. getPingMs prefers the smoothed value and otherwise falls back
 * to the player-list latency. reset returns everything to the no-sample state.
 */
package com.velrebex.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.protocol.ping.ServerboundPingRequestPacket;
import net.minecraft.util.Util;

/** Client ↔ server RTT via ping request / pong packets, every 40 client ticks. */
public final class LatencyTracker {

	private static final int PING_INTERVAL_TICKS = 40;

	/**
	 * Counts only ticks on which a connection and player exist, so time spent disconnected does
	 * not bring the next ping closer.
	 */
	private static int tickCounter;

	private static long smoothedMs = -1L;

	private static long lastSampleMs = -1L;

	private LatencyTracker() {
	}

	public static void onClientTick() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.getConnection() == null || client.player == null) {
			return;
		}
		if (++tickCounter < PING_INTERVAL_TICKS) {
			return;
		}
		tickCounter = 0;
		// The counter is already zeroed, so a failed send is retried only after another full
		// interval.
		try {
			client.getConnection().send(new ServerboundPingRequestPacket(Util.getMillis()));
		} catch (Exception ignored) {
		}
	}

	public static void onPong(long sentTime) {
		long rtt = Util.getMillis() - sentTime;
		// A negative or over-15-second round trip is ignored, and both stored values stay as they
		// were.
		if (rtt < 0L || rtt > 15_000L) {
			return;
		}
		lastSampleMs = rtt;
		if (smoothedMs < 0L) {
			smoothedMs = rtt;
		} else {
			// The new sample gets a quarter of the weight, for example a smoothed 100 with a 200
			// sample gives (300 + 200) / 4 = 125.
			smoothedMs = (smoothedMs * 3L + rtt) / 4L;
		}
	}

	public static int getPingMs() {
		if (smoothedMs >= 0L) {
			return (int) smoothedMs;
		}
		if (lastSampleMs >= 0L) {
			return (int) lastSampleMs;
		}
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.player == null) {
			return -1;
		}
		ClientPacketListener conn = client.getConnection();
		if (conn == null) {
			return -1;
		}
		PlayerInfo info = conn.getPlayerInfo(client.player.getUUID());
		if (info == null) {
			info = conn.getPlayerInfoIgnoreCase(client.player.getGameProfile().name());
		}
		if (info == null) {
			return -1;
		}
		int tab = info.getLatency();
		// A player-list latency of 0 or 1 is reported as unknown (-1).
		return tab > 1 ? tab : -1;
	}

	public static void reset() {
		tickCounter = 0;
		smoothedMs = -1L;
		lastSampleMs = -1L;
	}
}
