// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft's render pipelines: a name only, as the stand-in draws with Java2D.
 */
public final class RenderPipelines {
    public static final String GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {}
}
