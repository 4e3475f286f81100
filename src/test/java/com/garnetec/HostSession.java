package com.garnetec;

import net.fabricmc.loader.impl.Launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Boots the stand-in host once, as its launcher does, before JUnit loads the tests: they then load
 * through the game's class loader, with the mod's mixin applied and its entrypoints run.
 */
public class HostSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Launch.boot();
        } catch (Exception e) {
            throw new IllegalStateException("the host did not start", e);
        }
    }
}
