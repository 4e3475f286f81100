// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's mouse event: a press of a button (0 left, 1 right) at GUI coordinates.
 */
public record MouseButtonEvent(double x, double y, int button) {}
