// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's key codes: the GLFW codes of the keys the mod reads.
 */
public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    public static final int KEY_P = GLFW.GLFW_KEY_P;
    public static final int KEY_W = GLFW.GLFW_KEY_W;
    public static final int KEY_A = GLFW.GLFW_KEY_A;
    public static final int KEY_S = GLFW.GLFW_KEY_S;
    public static final int KEY_D = GLFW.GLFW_KEY_D;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;

    private InputConstants() {}
}
