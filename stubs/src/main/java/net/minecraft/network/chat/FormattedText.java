// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's text type: text that reads as a plain string.
 */
public interface FormattedText {
    String getString();
}
