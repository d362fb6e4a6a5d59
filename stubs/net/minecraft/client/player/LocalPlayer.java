// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game is not served here): the client's player.
// In this one-process host it is a view of the server player: position and effects are read from it; messages shown
// on the client are printed to standard output and kept.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer source;
    /** The messages shown on the client (chat and action bar), for the host. */
    public final List<Component> shown = new ArrayList<>();

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level);
        this.source = source;
        m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
    }

    /** The server player this view shows, for the host. */
    public ServerPlayer source() {
        return source;
    }

    @Override
    public double m_20185_() {
        return source.m_20185_();
    }

    @Override
    public double m_20186_() {
        return source.m_20186_();
    }

    @Override
    public double m_20189_() {
        return source.m_20189_();
    }

    @Override
    public int m_146903_() {
        return source.m_146903_();
    }

    @Override
    public int m_146907_() {
        return source.m_146907_();
    }

    @Override
    public BlockPos m_20183_() {
        return source.m_20183_();
    }

    @Override
    public boolean m_21023_(MobEffect effect) {
        return source.m_21023_(effect);
    }

    @Override
    public MobEffectInstance m_21124_(MobEffect effect) {
        return source.m_21124_(effect);
    }

    /** displayClientMessage: the action bar when overlay is true, else chat. */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        shown.add(message);
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
