// Stand-in for Minecraft's net.minecraft.world.item.Item (the game is not served here): an item type.
package net.minecraft.world.item;

public class Item {
}
