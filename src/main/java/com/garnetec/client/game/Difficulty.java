/*
 * Lists the four difficulty levels in menu order; title() builds a fresh translatable component
 * from each level's key.
 */
package com.garnetec.client.game;

import net.minecraft.network.chat.Component;

public enum Difficulty {
    EASY("menugames.difficulty.easy"),
    MEDIUM("menugames.difficulty.medium"),
    HARD("menugames.difficulty.hard"),
    IMPOSSIBLE("menugames.difficulty.impossible");

    private final String key;

    Difficulty(String key) { this.key = key; }

    public Component title() { return Component.translatable(key); }
}
