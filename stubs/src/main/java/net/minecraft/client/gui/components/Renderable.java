// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Stand-in for anything a screen draws each frame.
 */
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick);
}
