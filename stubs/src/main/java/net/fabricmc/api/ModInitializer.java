// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.fabricmc.api;

/**
 * Stand-in for Fabric's entrypoint type "main": the host calls onInitialize first.
 */
public interface ModInitializer {
    void onInitialize();
}
