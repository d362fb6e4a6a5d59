// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game is not served here): literal and
// translatable chat text; getString() resolves keys through the mods' en_us.json.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0], null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0], null);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args, null);
    }

    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(null, key, new Object[0], fallback);
    }

    /** copy */
    MutableComponent m_6881_();

    Style m_7383_();

    String getString();
}
