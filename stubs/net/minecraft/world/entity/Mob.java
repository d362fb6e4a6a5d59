// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the game is not served here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level) {
        super(level, 0.6F, 1.8F);
    }
}
