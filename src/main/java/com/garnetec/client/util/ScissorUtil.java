/*
 * Clears every active scissor clip before drawing. It calls a no-argument disableScissor, looked
 * up by reflection, repeatedly until a call throws, then switches off the OpenGL scissor test
 * directly.
 */
package com.garnetec.client.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lwjgl.opengl.GL11;

public final class ScissorUtil {
    private ScissorUtil() {}

    public static void resetScissor(Object gg) {
        Method disableScissor;
        try {
            disableScissor = gg.getClass().getMethod("disableScissor");
        } catch (ReflectiveOperationException ignored) {
            // With no such method the loop below is skipped.
            disableScissor = null;
        }

        // Pop the scissor stack until it throws because it is empty
        try {
            while (disableScissor != null) {
                disableScissor.invoke(gg);
            }
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException ignored) {}

        try {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        } catch (Throwable ignored) {}
    }
}
