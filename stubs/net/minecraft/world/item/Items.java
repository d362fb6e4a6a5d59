// Stand-in for Minecraft's net.minecraft.world.item.Items (the game is not served here): the items the mods name.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41852_ = new Item();
    /** FILLED_MAP */
    public static final Item f_42573_ = new MapItem();

    private Items() {
    }
}
