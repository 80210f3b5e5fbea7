// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent; not the game's code.
package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class MutableComponent implements Component {
    private static Map<String, String> language;

    @Nullable
    private final String key;
    @Nullable
    private final String text;
    private final Object[] args;

    MutableComponent(@Nullable String key, @Nullable String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    // withStyle: styling does not change the text, the only thing read here
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        // Translations are formatted with String.format, so any of its specifiers work here, while
        // the game's translatable text accepts only %s, %n$s and %% placeholders; a malformed
        // pattern gives the raw pattern back.
        String pattern = language().getOrDefault(key, key);
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        // The table is filled once and kept for the whole run, and only en_us files are read,
        // whereas the game follows the selected language and reloads it when that changes.
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            ResourceManager assets = new ResourceManager("assets");
            for (Resource file : assets.listResources("lang", id -> id.m_135815_().endsWith("/en_us.json")).values()) {
                try (Reader reader = new InputStreamReader(file.m_215507_(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> loaded.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Could not read language file " + file, e);
                }
            }
            language = loaded;
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
