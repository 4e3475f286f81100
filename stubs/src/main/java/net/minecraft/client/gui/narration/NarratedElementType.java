// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.gui.narration;

/**
 * Stand-in for the kinds of text a widget gives the narrator.
 */
public enum NarratedElementType {
    TITLE,
    USAGE
}
