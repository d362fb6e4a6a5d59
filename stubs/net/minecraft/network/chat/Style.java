// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game is not served here): colour and bold.
package net.minecraft.network.chat;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, false);
    private final TextColor color;
    private final boolean bold;

    private Style(TextColor color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor color) {
        return new Style(color, bold);
    }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) {
        return new Style(TextColor.m_131266_(rgb), bold);
    }

    /** withBold */
    public Style m_131136_(Boolean bold) {
        return new Style(color, Boolean.TRUE.equals(bold));
    }

}
