// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's API: only the config folder, config/ under the working directory.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
