// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's key event: the GLFW key, scancode and modifiers of a press.
 */
public record KeyEvent(int key, int scancode, int modifiers) {}
