// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's pause menu: a title and a Back to Game button. Its init is the target
 * of the mod's mixin.
 */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
        gg.fill(0, 0, width, height, 0x80000000);
        gg.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
        super.extractRenderState(gg, mouseX, mouseY, partialTick);
    }
}
