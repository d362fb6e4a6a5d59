// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (the game is not served here): who runs a
// command (a player, or the console when there is no entity), in which level, with which permission level; what it
// is told goes to the player's chat or, for the console, to standard output.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final String textName;
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(String textName, Entity entity, ServerLevel level, int permissionLevel) {
        this.textName = textName;
        this.entity = entity;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayer: null unless a player runs the command */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess: a broadcast one is also written to the server log, as operators' feedback is */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        Component text = message.get();
        tell(text);
        if (broadcast) LogUtils.getLogger().info("[{}: {}]", textName, text.getString());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            System.out.println(message.getString());
        }
    }
}
