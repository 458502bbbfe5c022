/*
 * Loads the config once at common initialization and provides the logger, named by the mod ID,
 * that the client code also uses. A config-load failure is logged rather than thrown, so the game
 * keeps starting.
 */
package com.velrebex;

import com.velrebex.config.NametagEspConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point; loads the config and holds the shared logger.
 */
public class NametagEspMod implements ModInitializer {
    public static final String MOD_ID = ModFeatures.MOD_ID;
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        try {
            NametagEspConfig.load();
            LOGGER.info("{} loaded", ModFeatures.MOD_NAME);
        } catch (Exception e) {
            LOGGER.error("{} failed to initialize", ModFeatures.MOD_NAME, e);
        }
    }
}
