package com.ixtaren.extremedisasters.network;

import com.ixtaren.extremedisasters.client.SmokeRenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientVolcanicSmokeHooks {
    private ClientVolcanicSmokeHooks() {
    }

    public static void handle(VolcanicSmokeMessage message) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        // Signs carry flags: a negative count means a volcanic plume, and a negative spread means
        // small smoke. Example: count -5 gives 5 particles as a volcanic plume.
        boolean volcanicPlume = message.count() < 0;
        // A count of 0 becomes 1. Integer.MIN_VALUE stays negative under abs, so it also becomes
        // 1.
        int count = Math.max(1, Math.abs(message.count()));
        boolean smallSmoke = message.spread() < 0.0;
        double spread = Math.abs(message.spread());

        SmokeRenderSystem.emit(
                level,
                message.x(),
                message.y(),
                message.z(),
                count,
                spread,
                message.upwardSpeed(),
                smallSmoke,
                volcanicPlume
        );
    }
}
