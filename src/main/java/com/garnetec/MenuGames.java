/*
 * Fabric common entrypoint that only logs a load message; MOD_ID names both the mod and its shared
 * SLF4J logger.
 */
package com.garnetec;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuGames implements ModInitializer {
    public static final String MOD_ID = "menugames";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("MenuGames loaded");
    }
}
