package com.garnetec;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

import org.junit.jupiter.api.BeforeAll;
import org.lwjgl.glfw.GLFW;

/**
 * Drives the host as a user would: keys, clicks, ticks and frames go through the stand-in
 * Minecraft, in a hidden window whose GL context is current. Game time is a clock of the tests'.
 */
public abstract class GameTest {
    protected static Minecraft mc;
    private static long now;

    @BeforeAll
    static void startHost() {
        if (mc != null) return;
        Util.timeSource = () -> now;
        mc = new Minecraft(false);
    }

    /** Escape with no screen open, then the nether-star button, as the player opens the games menu. */
    protected static Screen gamesMenu() {
        mc.setScreen(null);
        key(GLFW.GLFW_KEY_ESCAPE);
        mc.render();
        click(427 - 16, 240 - 16);
        return mc.screen;
    }

    /** Clicks a card of the games menu, then the buttons (centre column, at these heights) it leads to. */
    protected static <T extends Screen> T open(Class<T> type, int cardX, int cardY, int... buttonYs) {
        gamesMenu();
        click(cardX, cardY);
        for (int y : buttonYs) click(213, y);
        return assertInstanceOf(type, mc.screen);
    }

    protected static void key(int key) {
        mc.keyPress(key, 0, 0);
    }

    protected static void click(double x, double y) {
        mc.click(x, y, 0);
    }

    protected static void rightClick(double x, double y) {
        mc.click(x, y, 1);
    }

    /** Lets game time pass in frames of at most 50 ms, drawing each. */
    protected static void advance(double seconds) {
        while (seconds > 1e-9) {
            double dt = Math.min(seconds, 0.05);
            now += (long) (dt * 1e9);
            seconds -= dt;
            mc.render();
        }
    }

    protected static List<AbstractWidget> widgets() {
        return mc.screen.children().stream().map(AbstractWidget.class::cast).toList();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object target, String name) {
        try {
            return (T) field(target, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an instance of a private nested class of the mod through its one constructor. */
    protected static Object create(Class<?> outer, String nested, Object... args) {
        try {
            Constructor<?> c = Class.forName(outer.getName() + "$" + nested).getDeclaredConstructors()[0];
            c.setAccessible(true);
            return c.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static int count(boolean[][] grid) {
        int n = 0;
        for (boolean[] column : grid) for (boolean b : column) if (b) n++;
        return n;
    }

    protected static boolean is(Object target, String name) {
        return get(target, name);
    }

    protected static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
