// Stand-in for Minecraft 1.21.1's Language: en_us translations read from every loaded mod's
// assets/<modid>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.ModList;

public final class Language {
    private static volatile Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    /**
     * Built on first use, after the loader has named the mods; a mod without a lang file adds
     * nothing.
     */
    public static Language getInstance() {
        // Built once and never rebuilt, unlike the game, which rebuilds it on resource reload for
        // the chosen language.
        if (instance == null) {
            Map<String, String> translations = new HashMap<>();
            for (String modId : ModList.get().getModIds()) {
                read("assets/" + modId + "/lang/en_us.json", translations);
            }
            instance = new Language(translations);
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    private static void read(String resource, Map<String, String> into) {
        try (InputStream stream = Language.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(entry -> into.put(entry.getKey(), entry.getValue().getAsString()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
