// Stand-in for Minecraft's net.minecraft.network.chat.Component; not the game's code.
package net.minecraft.network.chat;

// A piece of chat text: literal, or translatable by key with arguments.
public interface Component {
    // the text as shown (translations resolved through the classpath's en_us language files)
    String getString();

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, null, args);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, null, new Object[0]);
    }

    // empty
    static MutableComponent m_237119_() {
        return new MutableComponent(null, "", new Object[0]);
    }

    // literal
    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, new Object[0]);
    }
}
