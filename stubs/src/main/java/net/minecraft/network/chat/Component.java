// Stand-in of the host (stubs/, see README.md): written for MenuGames, not Minecraft or Fabric Loader code.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.impl.Launch;

/**
 * Stand-in for Minecraft's chat component: a translation key with arguments, resolved through
 * assets/NAMESPACE/lang/en_us.json of "minecraft" and of every mod the launcher found. A key
 * with no translation shows as itself.
 */
public final class Component implements FormattedText {
    private static final Map<String, String> LANGUAGE = loadLanguage();

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    @Override
    public String getString() {
        String pattern = LANGUAGE.getOrDefault(key, key);
        if (args.length == 0) return pattern;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof FormattedText text ? text.getString() : args[i];
        }
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> lang = new HashMap<>();
        List<String> namespaces = new ArrayList<>();
        namespaces.add("minecraft");
        namespaces.addAll(Launch.modIds());
        ClassLoader loader = Component.class.getClassLoader();
        try {
            for (String ns : namespaces) {
                for (URL file : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    Launch.readJson(file).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lang;
    }
}
