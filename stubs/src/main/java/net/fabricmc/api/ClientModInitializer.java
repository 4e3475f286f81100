// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.fabricmc.api;

/**
 * Stand-in for Fabric's entrypoint type "client": called after every "main" entrypoint.
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
