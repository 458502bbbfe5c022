/*
 * Estimates server TPS from the wall-clock spacing of onSetTime calls and keeps a mean of the most
 * recent samples. Each gap becomes a sample, and addSample stores it in a circular buffer and
 * recomputes smoothedTps, which getTps and formatTps read. The first call after reset only records
 * a timestamp.
 */
package com.velrebex.chat;

import java.util.Arrays;
import java.util.Locale;

/**
 * Server TPS estimated from wall-clock gaps between time updates, averaged over the last
 * {@value #HISTORY} samples.
 */
public final class TpsTracker {

	private static final double MAX_TPS = 20.0;

	/**
	 * Divided by the gap in milliseconds plus one, this gives the sample. A 1000 ms gap gives
	 * about 19.98, and a 2000 ms gap about 10.0.
	 */
	private static final float PACKET_TICKS_MS = 20000.0f;

	private static final int HISTORY = 20;

	private static long prevTimeMs = 0L;

	private static double smoothedTps = -1.0;

	private static final float[] tpsLog = new float[HISTORY];

	private static int tpsIndex = 0;

	private static int tpsCount = 0;

	private TpsTracker() {
	}

	public static void onSetTime(long gameTime, long clockTicks) {
		long now = System.currentTimeMillis();
		// Zero means no baseline yet, so this call only stores the time.
		if (prevTimeMs != 0L) {
			float sample = PACKET_TICKS_MS / (now - prevTimeMs + 1L);
			// A backwards clock makes the sample negative, and a gap under about one second pushes
			// it above 20, so both are clamped.
			if (sample < 0f) {
				sample = 0f;
			}
			if (sample > MAX_TPS) {
				sample = (float) MAX_TPS;
			}
			addSample(sample);
		}
		prevTimeMs = now;
	}

	/** No-op; samples are taken in {@link #onSetTime}. */
	public static void onClientTick() {
	}

	private static void addSample(float tps) {
		tpsLog[tpsIndex] = tps;
		// Wraps after HISTORY entries, overwriting the oldest slot.
		tpsIndex = (tpsIndex + 1) % HISTORY;
		if (tpsCount < HISTORY) {
			tpsCount++;
		}
		double sum = 0.0;
		// Until the buffer is full, only slots 0 to tpsCount-1 have been written, because filling
		// starts at index 0.
		for (int i = 0; i < tpsCount; i++) {
			sum += tpsLog[i];
		}
		smoothedTps = sum / tpsCount;
	}

	public static double getTps() {
		return smoothedTps;
	}

	public static String formatTps() {
		if (smoothedTps < 0) {
			return "tps unavailable";
		}
		return String.format(Locale.ROOT, "%.1f TPS", smoothedTps);
	}

	/**
	 * Clearing prevTimeMs makes the next onSetTime a baseline-only call again.
	 */
	public static void reset() {
		prevTimeMs = 0L;
		smoothedTps = -1.0;
		tpsIndex = 0;
		tpsCount = 0;
		Arrays.fill(tpsLog, 0f);
	}
}
