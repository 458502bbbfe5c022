package com.velrebex;

/**
 * Compile-time feature toggles for VampAddons.
 */
public final class ModFeatures {
    /**
     * Display name of the mod (used in chat messages, screen titles, error messages).
     */
    public static final String MOD_NAME = "VampAddons";

    /**
     * Mod ID (used for the logger name).
     */
    public static final String MOD_ID = "vampaddons";

    /** Mob ESP. <b>Disabled.</b> */
    public static final boolean MOB_ESP = false;

    private ModFeatures() {}

    /**
     * Mob ESP. <b>Disabled.</b>
     */
    public static boolean hasMobEsp() {
        return MOB_ESP;
    }
}
