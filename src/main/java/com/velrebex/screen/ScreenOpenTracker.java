/*
 * Holds one static reference to the screen last passed to setCurrent and reports whether it is
 * non-null; volatile makes each update visible to other threads.
 */
package com.velrebex.screen;

import net.minecraft.client.gui.screens.Screen;

/** Tracks the currently open screen. */
public final class ScreenOpenTracker {
    private static volatile Screen current;

    private ScreenOpenTracker() {
    }

    public static boolean anyScreenOpen() {
        return current != null;
    }

    public static void setCurrent(Screen screen) {
        current = screen;
    }
}
