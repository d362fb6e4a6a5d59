// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (the game is not served here): an item lying in
// the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F);
        this.stack = stack;
        m_6034_(x, y, z);
    }
}
