/*
 * Client entrypoint whose initializer currently registers nothing and runs no code.
 */
package com.garnetec;

import net.fabricmc.api.ClientModInitializer;

/**
 * Клиентский entrypoint.
 */
public class MenuGamesClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
