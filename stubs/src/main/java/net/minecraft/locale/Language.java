// Stand-in for Minecraft's Language: the English (en_us) texts of every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ClasspathResources;

public final class Language {
    private static volatile Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = Map.copyOf(texts);
    }

    /** Loaded on first use, from the class path as the context class loader sees it then. */
    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                language = instance;
                if (language == null) {
                    language = instance = load();
                }
            }
        }
        return language;
    }

    private static Language load() {
        Map<String, String> texts = new HashMap<>();
        ClasspathResources.list("assets", "lang", ".json").forEach((id, url) -> {
            // Only en_us is read and the instance is never replaced, unlike the game, which loads
            // the selected language from resource packs and swaps the instance on reload.
            if (!id.getPath().equals("en_us")) return;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) texts.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[language] cannot read " + url + ": " + e);
            }
        });
        return new Language(texts);
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
