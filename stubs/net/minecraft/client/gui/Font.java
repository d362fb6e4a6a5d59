// Stand-in for Minecraft's net.minecraft.client.gui.Font (the game is not served here): text widths from a fixed
// 6-unit advance per character (5 of glyph and 1 of spacing), as the default font gives for most letters.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }
}
