/*
 * Keeps one client-wide on/off flag for the tectonic map overlay, flipped by a key binding that is
 * polled once per client tick. Each real change bumps a visibility counter, which the highlighter
 * folds into its region hash so cached map regions are redrawn. A change also notifies
 * MapOverlaySupport, and switching on resumes XaeroTectonicOverlayData updates. The nested
 * Registration class registers the key on the mod bus, while the outer class handles ticks on the
 * default bus.
 */
package com.ixtaren.extremedisasters.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Global on/off toggle for the tectonic map overlay.
 */
@Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT)
public final class XaeroOverlayToggle {

    static final ResourceLocation JOURNEYMAP_ICON = new ResourceLocation("extremenaturaldisasters", "textures/gui/jmap_toggle_icon.png");

    // Default key: O (GLFW key code 79)
    private static final KeyMapping TOGGLE = new KeyMapping(
        "key.extremedisaster.toggle_tectonic_overlay",
        InputConstants.Type.KEYSYM,
        79,
        "key.categories.extremedisaster");

    /**
     * Starts true, so the overlay shows until the first toggle.
     */
    private static boolean enabled = true;
    /**
     * Bumped only when the flag actually changes; only a difference in its value matters to the
     * region hash.
     */
    private static int visibilityVersion;

    private XaeroOverlayToggle() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static int visibilityVersion() {
        return visibilityVersion;
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both START and END phases, so this filter runs key handling and
        // MapOverlaySupport.tick once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Loops until the call returns false, toggling once per true result, so two presses queued
        // in one tick switch the overlay off and back on.
        while (TOGGLE.m_90859_()) {
            toggle();
        }
        MapOverlaySupport.tick();
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static void setEnabled(boolean newEnabled) {
        // Redundant calls return early, so they neither bump the version nor send notifications.
        if (enabled == newEnabled) {
            return;
        }
        enabled = newEnabled;
        visibilityVersion++;
        if (enabled) {
            XaeroTectonicOverlayData.resumeUpdates();
        }
        MapOverlaySupport.visibilityChanged();
        // When this field is null the state still changes but no message is shown.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                Component.m_237113_("Extreme Disasters map overlay: " + (enabled ? "ON" : "OFF")),
                true);
        }
    }

    @Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {

        private Registration() {}

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE);
        }
    }
}
