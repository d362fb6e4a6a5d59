// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (the game is not served here): the map palette,
// a colour id times four plus a brightness.
package net.minecraft.world.level.material;

/**
 * Registers each colour under its id for lookup, but only part of the game's palette exists here.
 * byId therefore gives NONE for ids the game does define but this class lacks, such as 3, 6 or 19.
 */
public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);
    /** SNOW (white) */
    public static final MapColor f_283811_ = new MapColor(8, 0xFFFFFF);
    public static final MapColor CLAY = new MapColor(9, 0xA4A8B8);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    /** COLOR_ORANGE */
    public static final MapColor f_283750_ = new MapColor(15, 0xD87F33);
    /** COLOR_MAGENTA */
    public static final MapColor f_283931_ = new MapColor(16, 0xB24CD8);
    /** COLOR_LIGHT_BLUE */
    public static final MapColor f_283869_ = new MapColor(17, 0x6699D8);
    /** COLOR_YELLOW */
    public static final MapColor f_283832_ = new MapColor(18, 0xE5E533);
    /** COLOR_PINK */
    public static final MapColor f_283765_ = new MapColor(20, 0xF27FA5);
    /** COLOR_GRAY */
    public static final MapColor f_283818_ = new MapColor(21, 0x4C4C4C);
    /** COLOR_LIGHT_GRAY */
    public static final MapColor f_283779_ = new MapColor(22, 0x999999);
    /** COLOR_CYAN */
    public static final MapColor f_283772_ = new MapColor(23, 0x4C7F99);
    /** COLOR_PURPLE */
    public static final MapColor f_283889_ = new MapColor(24, 0x7F3FB2);
    /** COLOR_BLUE */
    public static final MapColor f_283743_ = new MapColor(25, 0x334CB2);
    /** COLOR_BROWN */
    public static final MapColor f_283748_ = new MapColor(26, 0x664C33);
    /** COLOR_GREEN */
    public static final MapColor f_283784_ = new MapColor(27, 0x667F33);
    /** COLOR_RED */
    public static final MapColor f_283913_ = new MapColor(28, 0x993333);
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);
    public static final MapColor NETHER = new MapColor(35, 0x700200);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    /** getPackedId */
    public byte m_284523_(Brightness brightness) {
        return (byte) (id << 2 | brightness.id);
    }

    /** byId */
    public static MapColor m_284175_(int id) {
        MapColor color = id >= 0 && id < BY_ID.length ? BY_ID[id] : null;
        return color == null ? NONE : color;
    }

    /** calculateRGBColor: 0xAARRGGBB shaded by the brightness */
    public int m_284280_(Brightness brightness) {
        if (this == NONE) {
            return 0;
        }
        int r = (col >> 16 & 255) * brightness.modifier / 255;
        int g = (col >> 8 & 255) * brightness.modifier / 255;
        int b = (col & 255) * brightness.modifier / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        /** byId */
        public static Brightness m_284206_(int id) {
            return values()[id & 3];
        }
    }
}
