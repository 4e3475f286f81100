/*
 * Adds a nether-star icon button to the pause screen's bottom-right corner that opens the
 * mini-game selection screen, passing the pause screen in as its constructor argument.
 */
package com.garnetec.mixin.client;

import com.garnetec.client.screen.MiniGamesSelectScreen;
import com.garnetec.client.widget.IconButton;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"))
    private void menugames$addMiniGamesButton(CallbackInfo ci) {
        // Skips adding the button when no client is set, since the click action uses it.
        if (this.minecraft == null) return;

        int size = 20;
        int margin = 6;
        // Offsets are taken from the current screen size, so a 320×240 screen puts the button at
        // (294, 214).
        int x = this.width - size - margin;
        int y = this.height - size - margin;

        IconButton btn = new IconButton(
                x, y, size, size,
                Items.NETHER_STAR.getDefaultInstance(),
                Component.translatable("menugames.open"),
                () -> minecraft.setScreen(new MiniGamesSelectScreen(this))
        );
        this.addRenderableWidget(btn);
    }
}
