/*
 * Draws tectonic-plate information over a map mod's screens on the Forge client. renderWorldMap
 * listens for screen render events, reads the world-map screen's camera and scale through
 * reflection, turns the cursor into block coordinates and draws a tooltip box from
 * XaeroTectonicOverlayData. renderMinimap receives the minimap's position and GUI scale, rescales
 * them by the minimap's configured scale and stacks plate names and extra tooltip lines under the
 * minimap. render and renderPixelLayer work out a visible block range, refresh a boundary cache
 * and draw cached 512x512 region textures, keeping every piece of state in static fields shared
 * across frames. Both entry points return early unless the toggle is on and the overlay data is
 * ready.
 */
package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.TectonicManager;
import com.ixtaren.extremedisasters.network.TectonicMapPayload;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tectonic overlay for Xaero's World Map and Minimap: a tooltip under the world-map cursor
 * and plate names below the minimap.
 *
 * <p>The pixel layer caches one 512x512 texture per 32x32-chunk region and rebuilds it when
 * the overlay data version or the region's chunk discovery hash changes.</p>
 */
@Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT)
public final class XaeroVectorOverlayRenderer {

    /**
     * Limits the span render works on: when more than 32 snapshot cells would be visible on an
     * axis, that axis is recentred on the camera at 32 cells wide. For example, with cellSize 64
     * the half span is 1024, giving cameraX-1024 to cameraX+1024.
     */
    private static final int MAX_RENDER_CELLS = 32;

    /**
     * Reflected fields of the world-map screen, looked up on the first matching render and reused
     * on every later frame.
     */
    private static Field cameraXField;
    private static Field cameraZField;
    private static Field scaleField;

    /**
     * The last block range passed to TectonicManager.getBoundariesInArea; render queries again
     * only when a bound changes. All four start at zero with an empty list, so a first range that
     * is zero on every bound keeps the empty list.
     */
    private static int cachedMinX, cachedMaxX, cachedMinZ, cachedMaxZ;
    private static List<TectonicManager.TectonicBoundary> cachedBoundaries = Collections.emptyList();

    /**
     * Both the block width of a tile and the pixel size of its texture, one pixel per block: 32
     * chunks of 16 blocks.
     */
    private static final int TILE_SIZE = 512;
    /**
     * renderPixelLayer draws nothing when the tile grid is larger than this; for example, 9 by 8
     * tiles (72) is skipped while 8 by 8 is drawn.
     */
    private static final int MAX_VISIBLE_TILES = 64;

    /**
     * Keyed by tileX in the high 32 bits and tileZ in the low 32. Entries are dropped only by
     * clearPixelTiles, and a rebuilt tile releases its old texture before its entry is
     * overwritten.
     */
    private static final Map<Long, PixelTile> PIXEL_TILES = new HashMap<>();
    /**
     * Incremented before each registration, so each texture name gets its own suffix, starting at
     * 1.
     */
    private static long tileSerial;
    /**
     * Starts at Long.MIN_VALUE, so the first computed identity normally differs and triggers a
     * clear and a record.
     */
    private static long tileMapIdentity = Long.MIN_VALUE;
    /**
     * Counts renderPixelLayer calls; every 30th call re-samples the discovery hash of tiles that
     * already exist.
     */
    private static long renderCounter;

    private XaeroVectorOverlayRenderer() {}

    @SubscribeEvent
    public static void renderWorldMap(ScreenEvent.Render.Post event) {
        if (!XaeroOverlayToggle.isEnabled() || !XaeroTectonicOverlayData.isReady()) return;
        // Post fires for every screen, so the exact class-name check limits drawing to the
        // world-map screen.
        if (!event.getScreen().getClass().getName().equals("xaero.map.gui.GuiMap")) return;
        try {
            Class<?> type = event.getScreen().getClass();
            if (cameraXField == null) {
                cameraXField = field(type, "cameraX"); cameraZField = field(type, "cameraZ"); scaleField = field(type, "scale");
            }
            double cameraX = cameraXField.getDouble(event.getScreen()), cameraZ = cameraZField.getDouble(event.getScreen());
            // scale is used as screen units per block: the cursor's offset from the screen centre
            // divided by it gives the block offset from the camera.
            double scale = scaleField.getDouble(event.getScreen()) / Minecraft.m_91087_().m_91268_().m_85449_();

            int mouseX = event.getMouseX(), mouseY = event.getMouseY();
            // Example: screen width field 400, mouseX 300, cameraX 100, scale 2 gives 100 + 100/2
            // = 150. floor maps -0.5 to -1 rather than truncating it to 0.
            int mouseBlockX = (int) Math.floor(cameraX + (mouseX - event.getScreen().f_96543_ * 0.5D) / scale);
            int mouseBlockZ = (int) Math.floor(cameraZ + (mouseY - event.getScreen().f_96544_ * 0.5D) / scale);
            // Only the Level.f_46428_ dimension is queried.
            List<Component> tooltips = XaeroTectonicOverlayData.tooltipsAtPosition(Level.f_46428_, mouseBlockX, mouseBlockZ);
            drawWorldMapTooltip(event.getGuiGraphics(), mouseX, mouseY, tooltips);
        } catch (ReflectiveOperationException | LinkageError ignored) {}
    }

    /**
     * The box is centred on the minimap at the configured scale. Labels go below the minimap:
     * first the active plate names, split into lines at 0.75 scale, then any other tooltip text at
     * 0.65 scale. Reflection failures skip the whole frame.
     */
    public static void renderMinimap(GuiGraphics guiGraphics, Object minimap, Object renderer,
                                     int x, int y, double guiScale, float partialTick) {
        if (!XaeroOverlayToggle.isEnabled() || !XaeroTectonicOverlayData.isReady()) return;
        Minecraft client = Minecraft.m_91087_();
        // Nothing is drawn without a player and level, or when the level's dimension is not
        // Level.f_46428_.
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91073_.m_46472_() != Level.f_46428_) return;
        try {
            Method sizeMethod = minimap.getClass().getMethod("getMinimapSize");
            Method zoomMethod = minimap.getClass().getMethod("getMinimapZoom");
            int size = (int) sizeMethod.invoke(minimap);
            // getEffectiveMinimapSize replaces the size from getMinimapSize when that utility
            // class is present; if the lookup fails, the first value stays.
            try {
                Class<?> utils = Class.forName("xaero.hud.minimap.config.util.MinimapConfigClientUtils");
                size = ((Number) utils.getMethod("getEffectiveMinimapSize").invoke(null)).intValue();
            } catch (ReflectiveOperationException ignored) {}
            double zoom = (double) zoomMethod.invoke(minimap);
            // Example: guiScale 3 with a configured scale of 2 gives 1.5, so the margin is
            // round(9/1.5) = 6 and a size of 180 becomes 120. The 0.25 floor stops the divisions
            // from blowing up.
            double configuredScale = Math.max(0.25D, guiScale / minimapConfiguredScale());
            int margin = Math.max(1, (int) Math.round(9.0D / configuredScale));
            size = Math.max(1, (int) Math.round(size / configuredScale));
            int left = x + margin;
            int top = y + margin;
            double mapScale = Math.max(0.01D, zoom / configuredScale);
            int right = left + size;
            int bottom = top + size;

            Window window = client.m_91268_();
            double backingScaleX = (double) window.m_85441_() / (double) window.m_85445_();
            double backingScaleY = (double) window.m_85442_() / (double) window.m_85446_();

            // labelTop starts one font line height plus 6 below the minimap's bottom edge and
            // moves down after each drawn line.
            int labelTop = bottom + client.f_91062_.f_92710_ + 6;
            // Names are looked up at the player's m_146903_ and m_146907_ values, the same
            // position used for the tooltip query below.
            List<String> activeNames = XaeroTectonicOverlayData.activeNamesAt(client.f_91074_.m_146903_(), client.f_91074_.m_146907_());
            for (String name : activeNames) {
                /* Text size is fixed in screen space, independent of map zoom. */
                float renderScale = 0.75F;
                for (String line : minimapNameLines(name)) {
                    // The draw happens under a 0.75 scale, so the minimap centre is divided by
                    // that scale before half the unscaled text width is subtracted. Example: left
                    // 10 and size 120 give a centre of 70, which becomes 93.3 minus half the
                    // width.
                    int lineCentreX = (int) ((left + size * 0.5D) / renderScale - client.f_91062_.m_92895_(line) * 0.5D);
                    guiGraphics.m_280168_().m_85836_();
                    guiGraphics.m_280168_().m_85841_(renderScale, renderScale, 1.0F);
                    guiGraphics.m_280056_(client.f_91062_, line, lineCentreX, (int) (labelTop / renderScale), 0xFFFFFFFF, true);
                    guiGraphics.m_280168_().m_85849_();
                    // Moves the next line down by the scaled line height plus one, rounded up; a
                    // height of 9 gives ceil(7.5) = 8.
                    labelTop += (int) Math.ceil((client.f_91062_.f_92710_ + 1) * renderScale);
                }
            }
            // Tooltip text matching an active name is left out because it is already shown above.
            // The LinkedHashSet keeps first-seen order and drops repeated strings.
            List<String> excluded = XaeroTectonicOverlayData.activeNamesAt(client.f_91074_.m_146903_(), client.f_91074_.m_146907_());
            LinkedHashSet<String> additional = new LinkedHashSet<>();
            for (Component tooltip : XaeroTectonicOverlayData.tooltipsAtPosition(Level.f_46428_, client.f_91074_.m_146903_(), client.f_91074_.m_146907_())) {
                if (!excluded.contains(tooltip.getString())) additional.add(tooltip.getString());
            }
            for (String name : additional) {
                // Extra lines use a smaller scale and a grey colour to set them apart from the
                // plate names, and they continue from the current labelTop.
                float renderScale = 0.65F;
                int lineCentreX = (int) ((left + size * 0.5D) / renderScale - client.f_91062_.m_92895_(name) * 0.5D);
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_85841_(renderScale, renderScale, 1.0F);
                guiGraphics.m_280056_(client.f_91062_, name, lineCentreX, (int) (labelTop / renderScale), 0xFFDDDDDD, true);
                guiGraphics.m_280168_().m_85849_();
                labelTop += (int) Math.ceil((client.f_91062_.f_92710_ + 1) * renderScale);
            }
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * Splits "Alpha - Rifting (W:10, H:20)" into "Alpha", "Rifting", "W:10" and "H:20": " - " is
     * at 5 and " (W:" at 15, so the range becomes "W:10, H:20" with ", H:" at 4. The last
     * character is dropped without being checked.
     */
    private static List<String> minimapNameLines(String value) {
        int stage = value.indexOf(" - ");
        int dimensions = value.indexOf(" (W:");
        // Returns the value as a single line unless " - " comes after position 0 and " (W:" comes
        // after it.
        if (stage <= 0 || dimensions <= stage) return List.of(value);
        String range = value.substring(dimensions + 2, value.length() - 1);
        int height = range.indexOf(", H:");
        if (height <= 0) return List.of(value);
        return List.of(value.substring(0, stage), value.substring(stage + 3, dimensions), range.substring(0, height), range.substring(height + 2));
    }

    /**
     * The box width is the widest line. The box sits 10 units right of and below the cursor and
     * moves to the cursor's left when its right edge plus 6 would pass the window's m_85445_
     * value. There is no vertical flip.
     */
    private static void drawWorldMapTooltip(GuiGraphics graphics, int mouseX, int mouseY, List<Component> lines) {
        if (lines.isEmpty()) return;
        Minecraft client = Minecraft.m_91087_();
        int width = 0;
        for (Component line : lines) width = Math.max(width, client.f_91062_.m_92852_(line));
        int left = mouseX + 10;
        int top = mouseY + 10;
        // One line height plus 1 per line, plus 4; three lines of height 9 give 34.
        int height = lines.size() * (client.f_91062_.f_92710_ + 1) + 4;
        if (left + width + 6 > client.m_91268_().m_85445_()) left = mouseX - width - 10;
        graphics.m_280509_(left - 3, top - 3, left + width + 3, top + height, 0xD0101010);
        for (Component line : lines) {
            graphics.m_280614_(client.f_91062_, line, left, top, 0xFFFFFFFF, false);
            top += client.f_91062_.f_92710_ + 1;
        }
    }

    /**
     * Walks HudMod.INSTANCE, getHudConfigs and getClientConfigManager, then calls the first public
     * single-argument GuiUtils.getMinimapScale. Any failure returns 1.0, which makes
     * renderMinimap's configuredScale equal to guiScale.
     */
    private static double minimapConfiguredScale() {
        try {
            Class<?> mod = Class.forName("xaero.common.HudMod");
            Object instance = mod.getField("INSTANCE").get(null);
            Object configs = instance.getClass().getMethod("getHudConfigs").invoke(instance);
            Object client = configs.getClass().getMethod("getClientConfigManager").invoke(configs);
            Class<?> guiUtils = Class.forName("xaero.hud.gui.util.GuiUtils");
            Method method = Arrays.stream(guiUtils.getMethods())
                .filter(candidate -> candidate.getName().equals("getMinimapScale") && candidate.getParameterCount() == 1)
                .findFirst().orElseThrow(NoSuchMethodException::new);
            return ((Number) method.invoke(null, client)).doubleValue();
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return 1.0D;
        }
    }

    /**
     * Reads the minimap shape option and asks getEffectiveNorthLocked with half the size and that
     * shape. If the classes or fields are missing, northLocked stays false, while other reflective
     * failures reach the caller. Subtracting 90 degrees turns a render angle of 90 into 0 radians
     * and 180 into π/2.
     */
    private static double minimapAngle(Object renderer, int size) throws ReflectiveOperationException {
        boolean northLocked = false;
        try {
            Class<?> modClass = Class.forName("xaero.common.HudMod");
            Object instance = modClass.getField("INSTANCE").get(null);
            Object hudConfigs = instance.getClass().getMethod("getHudConfigs").invoke(instance);
            Object clientConfig = hudConfigs.getClass().getMethod("getClientConfigManager").invoke(hudConfigs);
            Class<?> optionsClass = Class.forName("xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions");
            Object shapeOption = optionsClass.getField("SHAPE").get(null);
            Method effectiveMethod = Arrays.stream(clientConfig.getClass().getMethods())
                .filter(candidate -> candidate.getName().equals("getEffective") && candidate.getParameterCount() == 1)
                .findFirst().orElseThrow(NoSuchMethodException::new);
            int shape = ((Number) effectiveMethod.invoke(clientConfig, shapeOption)).intValue();
            Class<?> utils = Class.forName("xaero.hud.minimap.config.util.MinimapConfigClientUtils");
            northLocked = (boolean) utils.getMethod("getEffectiveNorthLocked", int.class, int.class).invoke(null, size / 2, shape);
        } catch (ClassNotFoundException | NoSuchFieldException ignored) {
            /* Without these config classes the minimap is treated as not north-locked. */
        }
        double renderAngle = ((Number) renderer.getClass().getMethod("getRenderAngle", boolean.class).invoke(renderer, northLocked)).doubleValue();
        return Math.toRadians(renderAngle - 90.0D);
    }

    /**
     * Works out the visible block range in one of two modes. Centred mode puts the camera at the
     * viewport centre and adds a 32-block margin on each side; corner mode treats the camera as
     * the top-left block. Example in centred mode: width 200, scale 2 and cameraX 1000 give 918 to
     * 1082.
     */
    private static void render(GuiGraphics graphics, double cameraX, double cameraZ, double scale,
                               int left, int top, int right, int bottom, boolean clip, boolean cameraAtTopLeft) {
        // Scales outside (0, 64] draw nothing.
        if (scale <= 0.0D || scale > 64.0D) return;
        int centreX = cameraAtTopLeft ? left : (left + right) / 2, centreY = cameraAtTopLeft ? top : (top + bottom) / 2;
        int minX = cameraAtTopLeft ? (int) Math.floor(cameraX) : (int) cameraX - (int) Math.ceil((right - left) * 0.5D / scale) - 32;
        int maxX = cameraAtTopLeft ? (int) Math.ceil(cameraX + (right - left) / scale) : (int) cameraX + (int) Math.ceil((right - left) * 0.5D / scale) + 32;
        int minZ = cameraAtTopLeft ? (int) Math.floor(cameraZ) : (int) cameraZ - (int) Math.ceil((bottom - top) * 0.5D / scale) - 32;
        int maxZ = cameraAtTopLeft ? (int) Math.ceil(cameraZ + (bottom - top) / scale) : (int) cameraZ + (int) Math.ceil((bottom - top) * 0.5D / scale) + 32;
        TectonicMapPayload snapshot = XaeroTectonicOverlayData.snapshot();
        if (snapshot == null) return;
        // Clamped to at least 1 so the cell counts never divide by zero.
        int cellSize = Math.max(1, snapshot.cellSize());
        int cellsX = Math.max(1, Math.floorDiv(maxX - minX, cellSize) + 1);
        int cellsZ = Math.max(1, Math.floorDiv(maxZ - minZ, cellSize) + 1);
        // Each axis is clamped on its own; a centre that is not over the limit keeps its computed
        // range.
        if (cellsX > MAX_RENDER_CELLS) {
            int halfSpan = MAX_RENDER_CELLS * cellSize / 2;
            minX = (int) cameraX - halfSpan;
            maxX = (int) cameraX + halfSpan;
        }
        if (cellsZ > MAX_RENDER_CELLS) {
            int halfSpan = MAX_RENDER_CELLS * cellSize / 2;
            minZ = (int) cameraZ - halfSpan;
            maxZ = (int) cameraZ + halfSpan;
        }

        // When clip is set, m_280588_ gets the viewport bounds before the layer is drawn, and
        // m_280618_ is called after it.
        if (clip) graphics.m_280588_(left, top, right, bottom);
        if (minX != cachedMinX || maxX != cachedMaxX || minZ != cachedMinZ || maxZ != cachedMaxZ) {
            cachedBoundaries = TectonicManager.getBoundariesInArea(minX, maxX, minZ, maxZ);
            cachedMinX = minX; cachedMaxX = maxX; cachedMinZ = minZ; cachedMaxZ = maxZ;
        }
        renderPixelLayer(graphics, cameraX, cameraZ, scale, centreX, centreY, minX, maxX, minZ, maxZ);

        if (clip) graphics.m_280618_();
    }

    private static void renderPixelLayer(GuiGraphics graphics, double cameraX, double cameraZ, double scale,
                                         int centreX, int centreY, int minX, int maxX, int minZ, int maxZ) {
        TectonicMapPayload snapshot = XaeroTectonicOverlayData.snapshot();
        // Mixes the seed with cellSize shifted into the upper bits; a change to either discards
        // every cached texture. A null snapshot counts as identity 0.
        long identity = snapshot == null ? 0L : snapshot.seed() ^ ((long) snapshot.cellSize() << 32);
        if (identity != tileMapIdentity) { clearPixelTiles(); tileMapIdentity = identity; }

        // floorDiv keeps negative coordinates in the right tile: block -1 maps to tile -1, 511 to
        // 0 and 512 to 1.
        int minTileX = Math.floorDiv(minX, TILE_SIZE);
        int maxTileX = Math.floorDiv(maxX, TILE_SIZE);
        int minTileZ = Math.floorDiv(minZ, TILE_SIZE);
        int maxTileZ = Math.floorDiv(maxZ, TILE_SIZE);
        // The multiplication is done in long so a very large range cannot wrap into a small tile
        // count.
        if ((long) (maxTileX - minTileX + 1) * (maxTileZ - minTileZ + 1) > MAX_VISIBLE_TILES) return;

        // The version is read once, so every tile in this frame is compared against the same
        // value.
        int version = XaeroTectonicOverlayData.version(); renderCounter++;
        for (int tileZ = minTileZ; tileZ <= maxTileZ; tileZ++) for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
            // tileZ is masked so a negative value does not sign-extend over tileX; tileX 1 and
            // tileZ -1 give 0x00000001FFFFFFFF.
            long key = ((long) tileX << 32) ^ (tileZ & 0xFFFFFFFFL);
            PixelTile tile = PIXEL_TILES.get(key);
            /* The discovery hash scans all 1024 chunks of the region, so it is only
             re-sampled every 30 frames for tiles that already exist. */
            long discoveryHash = tile == null || renderCounter % 30L == 0L ? discoveryHash(tileX, tileZ) : tile.discoveryHash;
            // Rebuilds the tile when the overlay data version changes or a chunk in the region was
            // newly discovered, releasing the old texture first.
            if (tile == null || tile.version != version || tile.discoveryHash != discoveryHash) {
                if (tile != null) release(tile);
                tile = createTile(tileX, tileZ, version);
                PIXEL_TILES.put(key, tile);
            }
            int blockX = tileX * TILE_SIZE, blockZ = tileZ * TILE_SIZE;
            // Screen edges come from the tile's block corners. Example: blockX 512, cameraX 600,
            // scale 0.5 and centreX 200 give a left edge of 156 and a right edge of 412.
            int drawLeft = centreX + (int) Math.round((blockX - cameraX) * scale);
            int drawRight = centreX + (int) Math.round((blockX + TILE_SIZE - cameraX) * scale);
            int drawTop = centreY + (int) Math.round((blockZ - cameraZ) * scale);
            int drawBottom = centreY + (int) Math.round((blockZ + TILE_SIZE - cameraZ) * scale);
            // Sizes are at least 1, so tiles still draw when zoomed far out; the full 512x512
            // texture is stretched over the rectangle.
            graphics.m_280411_(tile.location, drawLeft, drawTop, Math.max(1, drawRight - drawLeft), Math.max(1, drawBottom - drawTop), 0.0F, 0.0F, TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE);
        }
    }

    /** FNV-1a style hash over the discovered chunks of a 32x32-chunk region. */
    private static long discoveryHash(int tileX, int tileZ) {
        // Starts from the FNV-1a offset basis. Each discovered chunk's index cz*32+cx plus one is
        // mixed in with the FNV prime; the +1 lets chunk (0,0) change the hash. A region with no
        // discovered chunks keeps the basis.
        long hash = 0xCBF29CE484222325L;
        for (int cz = 0; cz < 32; cz++) for (int cx = 0; cx < 32; cx++) {
            // Shifting by 5 turns a tile coordinate into its first chunk coordinate, and this
            // holds for negatives: -1 becomes -32.
            if (XaeroWorldMapCompat.isChunkDiscovered((tileX << 5) + cx, (tileZ << 5) + cz)) {
                hash = (hash ^ (cz * 32L + cx + 1L)) * 0x100000001B3L;
            }
        }
        return hash;
    }

    private static PixelTile createTile(int tileX, int tileZ, int version) {
        NativeImage image = new NativeImage(TILE_SIZE, TILE_SIZE, true);
        // Hashed before painting, so the stored value matches the next comparison in
        // renderPixelLayer unless discovery changes.
        long discoveryHash = discoveryHash(tileX, tileZ);
        for (int cz = 0; cz < 32; cz++) for (int cx = 0; cx < 32; cx++) {
            int chunkX = (tileX << 5) + cx, chunkZ = (tileZ << 5) + cz;
            // Undiscovered chunks, and chunks with no colours, leave their 16x16 block of the
            // image untouched.
            if (!XaeroWorldMapCompat.isChunkDiscovered(chunkX, chunkZ)) continue;
            int[] colors = XaeroTectonicOverlayData.colorsForChunk(Level.f_46428_, chunkX, chunkZ);
            if (colors == null) continue;
            // The first 256 colours are read row by row: px & 15 is the x within the chunk and px
            // >> 4 is the z.
            for (int px = 0; px < 256; px++) {
                // Reverses the four bytes of the colour, so 0x11223344 becomes 0x44332211.
                int color = colors[px], abgr = (color & 0xFF) << 24 | (color & 0xFF00) << 8 | (color & 0xFF0000) >>> 8 | (color >>> 24) & 0xFF;
                image.m_84988_((cx << 4) + (px & 15), (cz << 4) + (px >> 4), abgr);
            }
        }
        DynamicTexture texture = new DynamicTexture(image); texture.m_117960_(false, false);
        // Each texture is registered under its own name built from tileSerial.
        ResourceLocation location = Minecraft.m_91087_().m_91097_().m_118490_("extremedisaster_tectonic_overlay_" + (++tileSerial), texture);
        return new PixelTile(version, discoveryHash, location, texture);
    }

    /**
     * Releases every texture before emptying the map, so no registered texture is left without an
     * entry.
     */
    private static void clearPixelTiles() {
        for (PixelTile tile : PIXEL_TILES.values()) release(tile);
        PIXEL_TILES.clear();
    }
    /**
     * Only releases the texture location; removing the tile from PIXEL_TILES is up to the caller.
     */
    private static void release(PixelTile tile) { Minecraft.m_91087_().m_91097_().m_118513_(tile.location); }

    /**
     * Keeps the version and discovery hash a texture was built from, so renderPixelLayer can tell
     * when it is out of date.
     */
    private static final class PixelTile {
        final int version; final long discoveryHash; final ResourceLocation location; final DynamicTexture texture;
        PixelTile(int version, long discoveryHash, ResourceLocation location, DynamicTexture texture) {
            this.version = version; this.discoveryHash = discoveryHash; this.location = location; this.texture = texture;
        }
    }

    /**
     * Projects each segment of {x, z} block points to the screen and skips any segment whose
     * bounding box lies fully outside left, top, right and bottom. The rest are drawn one segment
     * at a time through drawPolyline.
     */
    private static void drawVisiblePolyline(GuiGraphics graphics, List<int[]> points, double cameraX, double cameraZ, double scale,
                                            int centreX, int centreY, int left, int top, int right, int bottom, int color, int thickness) {
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] start = points.get(i), end = points.get(i + 1);
            int minX = Math.min(centreX + (int) Math.round((start[0] - cameraX) * scale), centreX + (int) Math.round((end[0] - cameraX) * scale));
            int maxX = Math.max(centreX + (int) Math.round((start[0] - cameraX) * scale), centreX + (int) Math.round((end[0] - cameraX) * scale));
            int minY = Math.min(centreY + (int) Math.round((start[1] - cameraZ) * scale), centreY + (int) Math.round((end[1] - cameraZ) * scale));
            int maxY = Math.max(centreY + (int) Math.round((start[1] - cameraZ) * scale), centreY + (int) Math.round((end[1] - cameraZ) * scale));
            if (maxX < left || minX > right || maxY < top || minY > bottom) continue;
            drawPolyline(graphics, List.of(start, end), cameraX, cameraZ, scale, centreX, centreY, color, thickness);
        }
    }

    /**
     * Clamps the centre into the rectangle to find its nearest point and compares squared
     * distances in long to avoid int overflow. Example: centre (0,0) with radius 5 against x 3..10
     * and z 4..10 has its nearest point at (3,4) with 25 ≤ 25, so it returns true.
     */
    private static boolean circleIntersectsView(int centreX, int centreZ, int radius, int minViewX, int maxViewX, int minViewZ, int maxViewZ) {
        int nearestX = Math.max(minViewX, Math.min(maxViewX, centreX));
        int nearestZ = Math.max(minViewZ, Math.min(maxViewZ, centreZ));
        long dx = centreX - nearestX;
        long dz = centreZ - nearestZ;
        return dx * dx + dz * dz <= (long) radius * radius;
    }

    /**
     * Projects each consecutive pair of block points and draws a line between them; fewer than two
     * points draws nothing.
     */
    private static void drawPolyline(GuiGraphics graphics, List<int[]> points, double cameraX, double cameraZ, double scale,
                                     int centreX, int centreY, int color, int thickness) {
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] start = points.get(i), end = points.get(i + 1);
            int x1 = centreX + (int) Math.round((start[0] - cameraX) * scale);
            int y1 = centreY + (int) Math.round((start[1] - cameraZ) * scale);
            int x2 = centreX + (int) Math.round((end[0] - cameraX) * scale);
            int y2 = centreY + (int) Math.round((end[1] - cameraZ) * scale);
            drawLine(graphics, x1, y1, x2, y2, color, thickness);
        }
    }

    /**
     * Steps along the longer axis and fills a square with side 2*(thickness/2)+1 at each sample,
     * so thickness 2 gives 3. A zero-length line fills a single thickness-sized square from the
     * start point.
     */
    private static void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color, int thickness) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1), steps = Math.max(dx, dy);
        if (steps == 0) { graphics.m_280509_(x1, y1, x1 + thickness, y1 + thickness, color); return; }
        // Long lines skip samples so about 513 squares are drawn at most; 2000 steps gives a step
        // of 3.
        int step = Math.max(1, steps / 512);
        for (int i = 0; i <= steps; i += step) {
            int x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps, half = thickness / 2;
            graphics.m_280509_(x - half, y - half, x + half + 1, y + half + 1, color);
        }
    }

    /**
     * Type 7 draws a plus sign with 11-unit arms, 3 units thick. Every other type draws a 7x7 dark
     * square with a 5x5 centre in the colour. OR-ing in the high bits raises the alpha.
     */
    private static void drawMarker(GuiGraphics graphics, int blockX, int blockZ, double cameraX, double cameraZ, double scale,
                                   int centreX, int centreY, int type, int color) {
        int x = centreX + (int) Math.round((blockX - cameraX) * scale), y = centreY + (int) Math.round((blockZ - cameraZ) * scale);
        if (type == 7) {
            graphics.m_280509_(x - 5, y - 1, x + 6, y + 2, 0xF0000000 | color); graphics.m_280509_(x - 1, y - 5, x + 2, y + 6, 0xF0000000 | color);
        } else {
            graphics.m_280509_(x - 3, y - 3, x + 4, y + 4, 0xE0000000);
            graphics.m_280509_(x - 2, y - 2, x + 3, y + 3, 0xF0000000 | color);
        }
    }

    /**
     * Scales the block radius to screen units with a minimum of 1. It then fills an outer disc at
     * alpha B0 and an inner disc one unit smaller at alpha 70, replacing the colour's own alpha,
     * so the inner area gets both layers.
     */
    private static void drawDisasterCircle(GuiGraphics graphics, int blockX, int blockZ, double cameraX, double cameraZ, double scale,
                                           int centreX, int centreY, int color, int radiusBlocks) {
        int x = centreX + (int) Math.round((blockX - cameraX) * scale);
        int y = centreY + (int) Math.round((blockZ - cameraZ) * scale);
        int radiusPixels = Math.max(1, (int) Math.round(radiusBlocks * scale));
        drawCircle(graphics, x, y, radiusPixels, 0xB0000000 | (color & 0xFFFFFF));
        drawCircle(graphics, x, y, Math.max(1, radiusPixels - 1), 0x70000000 | (color & 0xFFFFFF));
    }

    /**
     * Fills one row per y with half-width sqrt(r² - y²), truncated; radius 5 at y = 3 gives a span
     * of 4 and a row 9 units wide.
     */
    private static void drawCircle(GuiGraphics graphics, int centreX, int centreY, int radius, int color) {
        int radiusSquared = radius * radius;
        for (int y = -radius; y <= radius; y++) {
            int span = (int) Math.sqrt(Math.max(0, radiusSquared - y * y));
            graphics.m_280509_(centreX - span, centreY + y, centreX + span + 1, centreY + y + 1, color);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones;
     * setAccessible lets the reflective reads reach private fields.
     */
    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field result = type.getDeclaredField(name); result.setAccessible(true); return result;
    }
}
