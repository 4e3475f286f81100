// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for a widget's tooltip; the host draws it while the widget is hovered.
 */
public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
