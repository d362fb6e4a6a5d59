/*
 * Draws the vector overlay on Xaero's minimap, when that mod is present, by wrapping its
 * renderMinimap. The HEAD hook saves the GUI pose. The TAIL hook restores that pose and passes the
 * graphics, the processor, itself, the position, the scale and the partial tick to
 * XaeroVectorOverlayRenderer.
 */
package com.ixtaren.extremedisasters.mixin;

import com.ixtaren.extremedisasters.client.XaeroVectorOverlayRenderer;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "xaero.common.minimap.render.MinimapRenderer", remap = false)
public abstract class XaeroMinimapVectorOverlayMixin {
    @Inject(method = "renderMinimap", at = @At("HEAD"), remap = false, require = 0)
    private void extremedisaster$saveOverlayPose(
            @Coerce Object session,
            GuiGraphics graphics,
            @Coerce Object processor,
            int x,
            int y,
            int screenWidth,
            int screenHeight,
            double guiScale,
            int fps,
            float partialTick,
            @Coerce Object customVertexConsumers,
            CallbackInfo ci
    ) {
        // Save the HUD pose so it can be restored before the overlay is drawn at TAIL.
        graphics.m_280168_().m_85836_();
    }

    @Inject(method = "renderMinimap", at = @At("TAIL"), remap = false, require = 0)
    private void extremedisaster$renderOverlay(
            @Coerce Object session,
            GuiGraphics graphics,
            @Coerce Object processor,
            int x,
            int y,
            int screenWidth,
            int screenHeight,
            double guiScale,
            int fps,
            float partialTick,
            @Coerce Object customVertexConsumers,
            CallbackInfo ci
    ) {
        // This pairs with the save made at HEAD, so the overlay is drawn from the pose as it was
        // before the minimap drew.
        graphics.m_280168_().m_85849_();
        XaeroVectorOverlayRenderer.renderMinimap(
                graphics, processor, this, x, y, guiScale, partialTick);
    }
}
