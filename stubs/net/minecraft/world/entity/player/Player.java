// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game is not served here).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    /** displayClientMessage: chat, or the action bar when overlay is true */
    public abstract void m_5661_(Component message, boolean overlay);
}
