/*
 * Adds XaeroMinimapTectonicHighlighter to Xaero Minimap's highlighter registry and passes refresh
 * requests to the minimap's highlight handler. The client tick keeps trying until the session,
 * processor, writer and handler all exist. After that it rechecks every 20 ticks, so a replaced
 * registry gets the highlighter again. A reflection or linkage failure disables the class for the
 * rest of the run: the tick stops and both invalidate methods return early.
 */
package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.ExtremeDisasters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

@Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT)
public final class XaeroMinimapCompat {
    /**
     * installed caches whether Xaero Minimap is loaded and is rechecked on every tick while false,
     * until a registration fails.
     */
    private static boolean installed;
    /** A failed registration would fail the same way again, so it is not retried or logged again. */
    private static boolean registrationFailed;
    /**
     * The registry that last received the highlighter, compared by identity so the same registry
     * never gets it twice.
     */
    private static Object registeredRegistry;
    /**
     * Counts only after a registration, so the 20-tick spacing starts from the first success.
     */
    private static int registrationCheckTick;

    private XaeroMinimapCompat() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || registrationFailed) {
            return;
        }

        if (!installed) {
            installed = ModList.get().isLoaded("xaerominimap");
        }
        if (!installed) {
            return;
        }

        // For example, a counter at 19 increments to 20 and a check runs, while 21 through 39
        // return early.
        if (registeredRegistry != null && ++registrationCheckTick % 20 != 0) {
            return;
        }

        tryRegister();
    }

    private static void tryRegister() {
        try {
            XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
            // A missing link means the minimap is not ready yet; returning without setting any
            // flag retries on the next tick.
            if (session == null || session.getMinimapProcessor() == null || session.getMinimapProcessor().getMinimapWriter() == null) {
                return;
            }

            DimensionHighlighterHandler handler = session.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler();
            if (handler == null) {
                return;
            }

            Field registryField = handler.getClass().getDeclaredField("registry");
            registryField.setAccessible(true);
            Object registry = registryField.get(handler);
            if (registry == registeredRegistry) {
                return;
            }

            Field highlightersField = registry.getClass().getDeclaredField("highlighters");
            highlightersField.setAccessible(true);
            List<AbstractHighlighter> current = ((HighlighterRegistry) registry).getHighlighters();
            // The current list is copied because it is replaced by a new unmodifiable list
            // containing the extra highlighter.
            ArrayList<AbstractHighlighter> mutable = new ArrayList<>(current);
            mutable.add(new XaeroMinimapTectonicHighlighter());
            highlightersField.set(registry, Collections.unmodifiableList(mutable));

            registeredRegistry = registry;
            // The refresh makes the minimap query the new highlighter at once.
            handler.requestRefresh();
        } catch (ReflectiveOperationException | LinkageError e) {
            ExtremeDisasters.LOGGER.warn("Could not register Xaero Minimap tectonic overlay", e);
            // Clearing installed also makes both invalidate methods return without touching
            // minimap classes.
            installed = false;
            registrationFailed = true;
        }
    }

    public static void invalidateHighlights() {
        if (!installed) {
            return;
        }
        try {
            XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
            if (session != null && session.getMinimapProcessor() != null && session.getMinimapProcessor().getMinimapWriter() != null) {
                DimensionHighlighterHandler handler = session.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler();
                if (handler != null) {
                    handler.requestRefresh();
                }
            }
        } catch (LinkageError ignored) {
        }
    }

    public static void invalidateRegions(Set<Long> regions) {
        if (!installed || regions.isEmpty()) {
            return;
        }
        try {
            XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
            if (session == null || session.getMinimapProcessor() == null || session.getMinimapProcessor().getMinimapWriter() == null) {
                return;
            }
            DimensionHighlighterHandler handler = session.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler();
            if (handler == null) {
                return;
            }
            for (long key : regions) {
                // The high 32 bits of each key are the region x and the low 32 bits the region z;
                // for example, key (3L << 32) | 0xFFFFFFFEL gives x 3 and z -2.
                handler.requestRefresh((int) (key >> 32), (int) key);
            }
        } catch (LinkageError ignored) {
        }
    }
}
