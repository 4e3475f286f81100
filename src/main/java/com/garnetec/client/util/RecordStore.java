/*
 * Keeps best scores per string key in a static map, backed by a pretty-printed JSON file in the
 * Fabric config directory. The file is read lazily on the first get or updateBest, and rewritten
 * in full whenever a higher score is recorded.
 */
package com.garnetec.client.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class RecordStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("menugames-records.json");
    private static final Map<String, Integer> RECORDS = new HashMap<>();
    private static boolean loaded = false;

    private RecordStore() {}

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a failed read is not retried and play carries on from an empty
        // map.
        loaded = true;
        if (!Files.exists(FILE)) return;
        try {
            String json = Files.readString(FILE, StandardCharsets.UTF_8);
            // Gson reads untyped JSON numbers as Double
            Map<String, Double> m = GSON.fromJson(json, Map.class);
            if (m != null) {
                for (Map.Entry<String, Double> e : m.entrySet()) {
                    // Truncates the parsed Double, so 12.0 becomes 12.
                    RECORDS.put(e.getKey(), e.getValue().intValue());
                }
            }
        } catch (Exception ignored) {}
    }

    public static int get(String key) {
        ensureLoaded();
        return RECORDS.getOrDefault(key, 0);
    }

    public static int updateBest(String key, int score) {
        ensureLoaded();
        // A missing key counts as 0, so a score of 0 is never written and any positive first score
        // is.
        int best = RECORDS.getOrDefault(key, 0);
        if (score > best) {
            RECORDS.put(key, score);
            save();
            return score;
        }
        return best;
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            String json = GSON.toJson(RECORDS);
            Files.writeString(FILE, json, StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }
}
