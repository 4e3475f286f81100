// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for where a widget puts its narration.
 */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
