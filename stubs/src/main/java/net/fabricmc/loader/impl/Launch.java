// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's launcher, not the real one: it reads every fabric.mod.json on the
 * class path, hands their mixin configs to the real Mixin library, loads the game and the mods
 * through {@link ModClassLoader}, runs the "main" then the "client" entrypoints, and starts the
 * stand-in Minecraft client.
 */
public final class Launch {
    private static final List<String> MOD_IDS = new ArrayList<>();
    private static ModClassLoader loader;

    private Launch() {}

    public static void main(String[] args) throws Exception {
        boot().loadClass("net.minecraft.client.Minecraft").getMethod("runGame").invoke(null);
    }

    /**
     * Sets up Mixin and the mods once and returns the class loader the game runs in; it is also
     * made the context class loader of the calling thread.
     */
    public static synchronized ClassLoader boot() throws Exception {
        if (loader != null) return loader;
        System.setProperty("java.awt.headless", "true");
        loader = new ModClassLoader(Launch.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);

        MixinBootstrap.init();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(url).getAsJsonObject();
            mods.add(mod);
            MOD_IDS.add(mod.get("id").getAsString());
            for (String config : strings(mod, "mixins")) Mixins.addConfiguration(config);
        }
        // Mixin only selects configs once it has reached the default phase, and client mixins only
        // on the client side.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        loader.transformer = HostMixinService.createTransformer();

        for (JsonObject mod : mods) {
            for (String name : strings(mod.getAsJsonObject("entrypoints"), "main")) {
                ((ModInitializer) create(name)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String name : strings(mod.getAsJsonObject("entrypoints"), "client")) {
                ((ClientModInitializer) create(name)).onInitializeClient();
            }
        }
        return loader;
    }

    /**
     * The ids of the mods found at boot, in class path order.
     */
    public static List<String> modIds() {
        return List.copyOf(MOD_IDS);
    }

    /**
     * Reads a UTF-8 JSON file of the class path, such as a fabric.mod.json or a language file.
     */
    public static JsonElement readJson(URL url) throws IOException {
        try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    static ModClassLoader loader() {
        return loader;
    }

    private static Object create(String name) throws Exception {
        return Class.forName(name, true, loader).getDeclaredConstructor().newInstance();
    }

    private static List<String> strings(JsonObject obj, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = obj == null ? null : obj.get(key);
        if (e instanceof JsonArray arr) arr.forEach(s -> out.add(s.getAsString()));
        return out;
    }
}
