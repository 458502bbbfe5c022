package com.velrebex.render;

/**
 * Tracks whether the first-person hand is currently being rendered.
 */
public final class HandRenderTracker {
    private HandRenderTracker() {}

    private static volatile boolean renderingHands = false;

    public static void setRenderingHands(boolean rendering) {
        renderingHands = rendering;
    }

    public static boolean isRenderingHands() {
        return renderingHands;
    }
}
