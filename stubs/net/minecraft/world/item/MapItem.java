// Stand-in for Minecraft's net.minecraft.world.item.MapItem (the game is not served here): a filled map, known by the
// id in its tag.
package net.minecraft.world.item;

public class MapItem extends Item {
    /** getMapId: null when the stack carries no map id */
    public static Integer m_151131_(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128425_("map", 99) ? stack.m_41783_().m_128451_("map") : null;
    }

    /** makeKey */
    public static String m_42848_(int id) {
        return "map_" + id;
    }
}
