/*
 * Registers a command tree under "endisaster" whose branches do four jobs: report or override
 * runtime settings held by ConfigManager, spawn or skip disaster occurences, print a colour
 * legend, and draw tectonic data onto a held map item. The map path runs from execute through the
 * TectonicManager area queries and the DisasterWorldData occurences. It converts world coordinates
 * to the 128 by 128 pixel grid with worldToMapPixel and paints shapes whose every write goes
 * through setPixel, which drops anything off the grid. Drawing order matters: plate boundaries
 * come first, then aquifer and hotspot markers, then active disasters, so later shapes overwrite
 * earlier pixels. The only state kept between calls is the set of players who have already been
 * shown the legend.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.network.TectonicMapSync;
import com.ixtaren.extremedisasters.utils.TimeTick;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /endisaster subcommands — helper commands for map interaction and runtime settings.
 *
 * /endisaster tectonicmap    — draws tectonic feature positions onto a map item held in hand,
 *                              together with active disasters (faults, Volcano, Sinkhole,
 *                              Earthquake, Meteor). Without a map in hand, only the
 *                              Xaero's map data is refreshed.
 *
 * /endisaster mapinfo        — prints the colour legend to chat.
 *
 * /endisaster columnsPerTick — reports or temporarily overrides the queued disaster columns per tick.
 *
 * /endisaster announcements  — reports, toggles or temporarily sets automatic chat announcements.
 *
 * /endisaster spawn          — spawns a named disaster at x [y] z.
 *
 * /endisaster skip           — advances every skippable occurence of a named disaster.
 */
@Mod.EventBusSubscriber(modid = "extremenaturaldisasters")
public class CommandTectonicMap {

    /** Players who have already seen the legend at least once this session. */
    private static final HashSet<UUID> hasSeenLegend = new HashSet<>();

    /**
     * Builds the tree whenever the command registration event fires; register can also be called
     * directly with any dispatcher.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Every branch hangs off the "endisaster" root, so the requirement placed on that root gates
     * all subcommands. Each executes lambda returns the int that Brigadier reports as the command
     * result, and the handlers below use it for counts, values or 1/0 success.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier enforces argument ranges before any handler runs: columnsPerTick accepts 1 to
        // 5000, and disaster names must be a single word. "toggle" reads only the disaster
        // announcement flag and passes its negation, so with disasters on and apocalypses off it
        // sends false.
        dispatcher.register(
                Commands.m_82127_("endisaster")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("tectonicmap")
                                .executes(ctx -> execute(ctx.getSource())))
                        .then(Commands.m_82127_("mapinfo")
                                .executes(ctx -> executeMapInfo(ctx.getSource())))
                        .then(Commands.m_82127_("columnsPerTick")
                                .executes(ctx -> reportColumnsPerTick(ctx.getSource()))
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 5000))
                                        .executes(ctx -> setColumnsPerTick(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "value")))))
                        .then(Commands.m_82127_("announcements")
                                .executes(ctx -> reportAnnouncements(ctx.getSource()))
                                .then(Commands.m_82127_("toggle")
                                        .executes(ctx -> setAnnouncements(ctx.getSource(),
                                                !ConfigManager.areDisasterAnnouncementsEnabled())))
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setAnnouncements(ctx.getSource(),
                                                BoolArgumentType.getBool(ctx, "enabled")))))
                        // Without a Y the disaster spawns at defaultDisasterY; "z" is tried before
                        // "y", so two numbers after x read as x and z.
                        .then(Commands.m_82127_("spawn")
                                .then(Commands.m_82129_("disaster", StringArgumentType.word())
                                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "disaster"),
                                                                new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), ConfigManager.DEFAULT_DISASTER_Y,
                                                                        IntegerArgumentType.getInteger(ctx, "z")))))
                                                .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                                .executes(ctx -> spawn(ctx.getSource(), StringArgumentType.getString(ctx, "disaster"),
                                                                        new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                                                                                IntegerArgumentType.getInteger(ctx, "z")))))))))
                        .then(Commands.m_82127_("skip")
                                .then(Commands.m_82129_("disaster", StringArgumentType.word())
                                        .executes(ctx -> skip(ctx.getSource(), StringArgumentType.getString(ctx, "disaster"))))));
    }

    /**
     * Rejects the request in three stages before spawning: an unknown name, then a level whose
     * dimension key differs from the disaster's, then the disaster's own placement test at the
     * exact position. Only after all three pass is the occurence handed to the level's
     * DisasterWorldData. Returns 1 on success and 0 on any rejection.
     */
    private static int spawn(CommandSourceStack source, String name, BlockPos pos) {
        Disaster disaster = Disaster.getDisaster(name);
        ServerLevel level = source.m_81372_();
        // A null disaster short-circuits the dimension comparison, so getDimensionKey is never
        // called on it; the ternary below picks the message by the same null test.
        if (disaster == null || !level.m_46472_().equals(disaster.getDimensionKey())) {
            source.m_81352_(Component.m_237113_(disaster == null ? "Unknown disaster: " + name
                    : name + " cannot spawn in this dimension."));
            return 0;
        }
        if (!disaster.canSpawnHere(level, pos)) {
            // trim drops the trailing space left after "here." when the disaster's reason text is
            // blank.
            source.m_81352_(Component.m_237113_((name + " cannot spawn here. " + disaster.getCommandErrorReason()).trim()));
            return 0;
        }
        DisasterWorldData.get(level).spawnOccurence(disaster, level, pos);
        // Coordinates are echoed as built, so a two-number spawn reports DEFAULT_DISASTER_Y as its
        // Y.
        source.m_288197_(() -> Component.m_237113_("Spawned " + name + " at " + pos.m_123341_() + ", "
                + pos.m_123342_() + ", " + pos.m_123343_() + "."), true);
        return 1;
    }

    /** Skips every skippable occurence of the named disaster in the player's level. */
    private static int skip(CommandSourceStack source, String name) {
        // With no player behind the source the loop below is skipped and the count stays 0, which
        // leads to the player-required message.
        ServerPlayer player = source.m_230896_();
        Disaster disaster = Disaster.getDisaster(name);
        int skipped = 0;
        if (player != null && disaster != null) {
            // The occurence set is looked up in the player's current level; a disaster with no
            // entry yields null, which is treated as an empty list.
            Set<Disaster.Occurence> occurences = DisasterWorldData.get(player.m_9236_()).getOccurenceMap().get(disaster);
            // Iterating over a copy keeps the loop independent of any change that skip() makes to
            // the stored set.
            for (Disaster.Occurence occurence : occurences == null ? List.<Disaster.Occurence>of() : new ArrayList<>(occurences)) {
                // Occurences that do not implement CommandSkippable are passed over and not
                // counted.
                if (occurence instanceof CommandSkippable skippable) {
                    skippable.skip(player);
                    skipped++;
                }
            }
        }
        // Zero covers three cases: no player, an unknown name, or no skippable occurence. An
        // unknown name gets the same "No skippable" message as a known one that simply isn't
        // running.
        if (skipped == 0) {
            source.m_81352_(Component.m_237113_(player == null ? "This command must be run by a player."
                    : "No skippable " + name + " is running in this dimension."));
            return 0;
        }
        // Copied into a local because the lambda needs an effectively final variable, and skipped
        // is changed inside the loop.
        int count = skipped;
        source.m_288197_(() -> Component.m_237113_("Skipped " + count + " " + name + "."), true);
        // The result is the number skipped, e.g. 3 when three skippable occurences were running.
        return count;
    }

    /**
     * The number comes from getEffectiveColumnsPerTick, while the suffix is chosen separately by
     * hasRuntimeColumnsPerTick. The value is also returned as the command result, e.g. 200 returns
     * 200.
     */
    private static int reportColumnsPerTick(CommandSourceStack source) {
        int value = ConfigManager.getEffectiveColumnsPerTick();
        source.m_288197_(() -> Component.m_237113_("Queued disaster columnsPerTick is " + value
                + (ConfigManager.hasRuntimeColumnsPerTick() ? " (temporary override)."
                        : " (restart default).")), false);
        return value;
    }

    /**
     * The value is already limited to 1..5000 by the argument type. It is stored only as a runtime
     * override, as the message tells the sender, and is echoed back as the result.
     */
    private static int setColumnsPerTick(CommandSourceStack source, int value) {
        ConfigManager.setRuntimeColumnsPerTick(value);
        source.m_288197_(() -> Component.m_237113_("Queued disaster columnsPerTick is now "
                + value + ". This override is temporary and will reset when the server stops."), true);
        return value;
    }

    /**
     * The result is 1 only when both disaster and apocalypse announcements are on; if either one
     * is off it gives 0, even though the other is still on.
     */
    private static int reportAnnouncements(CommandSourceStack source) {
        boolean disasters = ConfigManager.areDisasterAnnouncementsEnabled();
        boolean apocalypses = ConfigManager.areApocalypseAnnouncementsEnabled();
        source.m_288197_(() -> Component.m_237113_("Chat announcements: disasters=" + disasters
                + ", apocalypses=" + apocalypses
                + (ConfigManager.hasRuntimeAnnouncements() ? " (temporary override)."
                        : " (config defaults).")), false);
        return disasters && apocalypses ? 1 : 0;
    }

    /**
     * One flag sets the override for all automatic announcements; the result mirrors it, 1 for
     * enabled and 0 for disabled.
     */
    private static int setAnnouncements(CommandSourceStack source, boolean enabled) {
        ConfigManager.setRuntimeAnnouncements(enabled);
        source.m_288197_(() -> Component.m_237113_("All automatic chat announcements are now "
                + (enabled ? "enabled" : "disabled")
                + ". This override is temporary and will reset when the server stops."), true);
        return enabled ? 1 : 0;
    }

    /**
     * Checks run in a fixed order: a player must be present, then tectonic data must exist. Only
     * then is client data synced, the held item inspected, and the map drawn.
     */
    private static int execute(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }

        // The boundary, aquifer and hotspot queries below rely on generated tectonic data, so the
        // command stops here, before anything is sent to the client.
        if (!TectonicManager.isGenerated()) {
            source.m_81352_(Component.m_237113_(
                    "Tectonic data has not been generated yet. Make sure you are in the Overworld."));
            return 0;
        }

        // Sent before the held-item check, so both the map-drawing branch and the no-map branch
        // refresh the player's client-side data.
        TectonicMapSync.send(player);

        ItemStack mapStack = player.m_21205_();
        // When the held stack is not the map item checked here, the legend is sent on every call,
        // unlike the once-per-player legend of the drawing branch, and the command still succeeds
        // with 1.
        if (!mapStack.m_150930_(Items.f_42573_)) {
            sendLegend(player);
            source.m_288197_(() -> Component.m_237113_("Tectonic features and active disasters refreshed on Xaero's maps."), false);
            return 1;
        }

        // A map item may carry no id; without one there is no saved data to draw on.
        Integer mapId = MapItem.m_151131_(mapStack);
        if (mapId == null) {
            source.m_81352_(Component.m_237113_("This map has no data."));
            return 0;
        }

        // The saved data is looked up by the map's id in the player's level; a null result ends
        // the command with 0.
        MapItemSavedData mapData = player.m_9236_().m_7489_(MapItem.m_42848_(mapId));
        if (mapData == null) {
            source.m_81352_(Component.m_237113_("Could not load map data."));
            return 0;
        }

        // ── Colors: tectonic (config-derived) ─────────────────────────────────────
        byte convergentColor = colorNameToByte(ConfigManager.TECTONIC_CONVERGENT_COLOR);
        // The five tectonic colours come from config names through colorNameToByte, so an unknown
        // name falls back to its purple entry. The outline byte is shared by every haloed shape
        // below.
        byte divergentColor  = colorNameToByte(ConfigManager.TECTONIC_DIVERGENT_COLOR);
        byte transformColor  = colorNameToByte(ConfigManager.TECTONIC_TRANSFORM_COLOR);
        byte aquiferColor    = colorNameToByte(ConfigManager.TECTONIC_AQUIFER_COLOR);
        byte hotspotColor    = colorNameToByte(ConfigManager.TECTONIC_HOTSPOT_COLOR);
        byte outlineColor    = MapColor.f_283927_.m_284523_(MapColor.Brightness.HIGH); // black halo

        // ── Draw tectonic features ────────────────────────────────────────────────
        int scaleFactor = 1 << mapData.f_77890_;
        // The map covers 128 pixels around its centre, each pixel spanning scaleFactor blocks.
        int worldMinX = mapData.f_256718_ - 64 * scaleFactor;
        // scaleFactor is a power of two, e.g. a shift of 2 gives 4 blocks per pixel. With a centre
        // x of 0 and scaleFactor 2, worldMinX is -128 and worldMaxX is 128.
        int worldMaxX = mapData.f_256718_ + 64 * scaleFactor;
        int worldMinZ = mapData.f_256789_ - 64 * scaleFactor;
        int worldMaxZ = mapData.f_256789_ + 64 * scaleFactor;

        // All three area queries use the same bounds, so only features in or near the visible
        // square are fetched.
        List<TectonicManager.TectonicBoundary> boundaries =
                TectonicManager.getBoundariesInArea(worldMinX, worldMaxX, worldMinZ, worldMaxZ);
        List<TectonicManager.TectonicAquifer> aquifers =
                TectonicManager.getAquifersInArea(worldMinX, worldMaxX, worldMinZ, worldMaxZ);
        List<TectonicManager.TectonicHotspot> hotspots =
                TectonicManager.getHotspotsInArea(worldMinX, worldMaxX, worldMinZ, worldMaxZ);

        // Draw tectonic plate boundaries as polylines with a black halo.
        for (TectonicManager.TectonicBoundary b : boundaries) {
            // The switch expression has no default, so it stays exhaustive only while the boundary
            // type has exactly these three constants; a new constant needs its own case.
            byte lineColor = switch (b.type) {
                case CONVERGENT -> convergentColor;
                case DIVERGENT  -> divergentColor;
                case TRANSFORM  -> transformColor;
            };
            // Boundary waypoints are world coordinates; drawPolyline converts each one to pixels.
            drawPolyline(mapData, b.waypoints, lineColor, outlineColor, scaleFactor);
        }

        // Aquifers and hotspots as point markers on top.
        for (TectonicManager.TectonicAquifer a : aquifers) {
            // Each marker is centred on the converted pixel; markers near the edge are partly cut
            // off by setPixel.
            int px = worldToMapPixel(a.x, mapData.f_256718_, scaleFactor);
            int pz = worldToMapPixel(a.z, mapData.f_256789_, scaleFactor);
            drawDot(mapData, px, pz, aquiferColor, outlineColor);
        }
        // Hotspot crosses are drawn after aquifer dots, so where the two overlap the cross wins.
        for (TectonicManager.TectonicHotspot h : hotspots) {
            int px = worldToMapPixel(h.x, mapData.f_256718_, scaleFactor);
            int pz = worldToMapPixel(h.z, mapData.f_256789_, scaleFactor);
            drawCross(mapData, px, pz, hotspotColor, outlineColor);
        }

        // ── Draw active disasters ─────────────────────────────────────────────────
        // Fault lines, convergent faults, and divergent faults are drawn as thick
        // line bands following the tectonic boundary geometry.
        // All other disasters use a small diamond marker.
        ServerLevel sl = source.m_81372_();
        // Disaster occurences are read from the command source's level.
        DisasterWorldData wdata = DisasterWorldData.get(sl);

        // Active fault colours — HIGH-brightness versions of the legend hues.
        byte faultLineColor         = MapColor.f_283913_.m_284523_(MapColor.Brightness.HIGH); // red
        // These three fault colours are fixed, unlike the config-driven tectonic colours, and they
        // match the fixed names used for the fault row in sendLegend.
        byte convergentFaultColor   = MapColor.f_283750_.m_284523_(MapColor.Brightness.HIGH); // orange
        byte divergentFaultColor    = MapColor.f_283765_.m_284523_(MapColor.Brightness.HIGH); // pink

        for (java.util.Map.Entry<Disaster, HashSet<Disaster.Occurence>> entry
                : wdata.getOccurenceMap().entrySet()) {

            Disaster dis = entry.getKey();
            // Identity comparison against the registered constants decides which occurences become
            // bands and which become point markers.
            boolean isFault   = (dis == Disasters.FAULT_LINE);
            boolean isConv    = (dis == Disasters.CONVERGENT_FAULT);
            boolean isDiv     = (dis == Disasters.DIVERGENT_FAULT);

            if (isFault || isConv || isDiv) {
                // Convergent is tested first, then divergent; any other fault falls through to the
                // red fault-line colour.
                byte bandColor = isConv ? convergentFaultColor
                               : isDiv  ? divergentFaultColor
                               : faultLineColor;
                // Draw a line band following each active fault's geometry.
                for (Disaster.Occurence occ : entry.getValue()) {
                    BlockPos origin = occ.getOriginPos();
                    // nearestBoundary receives Integer.MAX_VALUE as its third argument. A null
                    // result skips this occurence without drawing anything.
                    TectonicManager.TectonicBoundary b =
                            TectonicManager.nearestBoundary(origin.m_123341_(), origin.m_123343_(), Integer.MAX_VALUE);
                    if (b == null) continue;
                    // Only the stretch of boundary near the fault's origin is banded, limited by
                    // FAULT_LINE_MAX_LENGTH through clipWaypointsForMap.
                    List<int[]> clipped = clipWaypointsForMap(b.waypoints, origin.m_123341_(), origin.m_123343_());
                    drawActiveFaultZone(mapData, clipped, bandColor, scaleFactor);
                }
            } else {
                // Non-fault disasters: coloured diamond marker with black border.
                byte markerColor = activeDisasterMapColor(dis);
                // A 0 from activeDisasterMapColor marks a disaster with no marker, so all of its
                // occurences are skipped.
                if (markerColor == 0) continue;
                for (Disaster.Occurence occ : entry.getValue()) {
                    BlockPos origin = occ.getOriginPos();
                    // Uses the same conversion as the tectonic markers, so a disaster and the
                    // feature beneath it line up on the grid.
                    int px = worldToMapPixel(origin.m_123341_(), mapData.f_256718_, scaleFactor);
                    int pz = worldToMapPixel(origin.m_123343_(), mapData.f_256789_, scaleFactor);
                    drawActivePointMarker(mapData, px, pz, markerColor, outlineColor);
                }
            }
        }

        // ── Legend ───────────────────────────────────────────────────────────────
        UUID playerId = player.m_20148_();
        // add returns true only the first time a UUID is seen, so the legend and hint appear once
        // per player for as long as this static set lives. Nothing in this class removes entries.
        if (hasSeenLegend.add(playerId)) {
            sendLegend(player);
            // The hint uses gray 0xAAAAAA, the same gray the legend uses for its descriptions.
            player.m_213846_(Component.m_237113_(
                    "Use /endisaster mapinfo to view this legend again.")
                    .m_130948_(Style.f_131099_.m_178520_(0xAAAAAA)));
        }

        source.m_288197_(() -> Component.m_237113_(
                "Tectonic features and active disasters drawn on your map."), false);
        // Returns 1 after drawing even when no feature or disaster falls within the map.
        return 1;
    }

    // ─── /endisaster mapinfo ─────────────────────────────────────────────────────

    private static int executeMapInfo(CommandSourceStack source) {
        // Needs a player because the legend is sent as messages to that player. Unlike execute, it
        // shows the legend every time and does not add to hasSeenLegend.
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
        sendLegend(player);
        return 1;
    }

    // ─── Bresenham drawing ──────────────────────────────────────────────────────

    /**
     * Draws a polyline connecting all consecutive waypoints onto the map.
     * Each connecting segment is drawn using Bresenham's line algorithm, producing
     * a continuous multi-pixel line that follows the full tectonic boundary geometry.
     * An outline pass first draws the perimeter of the whole polyline in {@code outline}
     * colour, then a fill pass draws the polyline in {@code color} on top.
     */
    private static void drawPolyline(MapItemSavedData mapData, List<int[]> worldWaypoints,
                                      byte color, byte outline, int scaleFactor) {
        // Collect all pixels along every segment (no duplicates via a seen-set).
        java.util.Set<Long> linePixelSet = new HashSet<>();
        // Pixels from all segments are merged first so the outline pass can tell which neighbours
        // belong to the line itself. A list with fewer than two waypoints draws nothing.
        List<int[]> allLinePixels = new ArrayList<>();
        // Each consecutive pair of waypoints forms one segment; endpoints shared by two segments
        // are deduplicated through the key set.
        for (int i = 0; i < worldWaypoints.size() - 1; i++) {
            int[] a = worldWaypoints.get(i);
            int[] b = worldWaypoints.get(i + 1);
            int px0 = worldToMapPixel(a[0], mapData.f_256718_, scaleFactor);
            int pz0 = worldToMapPixel(a[1], mapData.f_256789_, scaleFactor);
            int px1 = worldToMapPixel(b[0], mapData.f_256718_, scaleFactor);
            int pz1 = worldToMapPixel(b[1], mapData.f_256789_, scaleFactor);
            List<int[]> segPixels = bresenham(px0, pz0, px1, pz1);
            for (int[] p : segPixels) {
                // Packs x above the low 7 bits and z into them, which is unique for pixels 0..127;
                // bresenham only returns on-grid points. E.g. (3, 5) packs to 3 * 128 + 5 = 389.
                long key = ((long) p[0] << 7) | (p[1] & 0x7F);
                if (linePixelSet.add(key)) allLinePixels.add(p);
            }
        }

        // Outline pass — draw the perimeter of the entire polyline ribbon.
        for (int[] p : allLinePixels) {
            // A neighbour is outlined only if it is not itself a line pixel, so the halo forms a
            // one-pixel ring around the whole ribbon instead of covering the stroke. Neighbours
            // off the grid are dropped by setPixel.
            for (int[] n : neighbors8(p[0], p[1])) {
                long key = ((long) n[0] << 7) | (n[1] & 0x7F);
                if (!linePixelSet.contains(key)) setPixel(mapData, n[0], n[1], outline);
            }
        }
        // Fill pass — distinct stroke colour.
        for (int[] p : allLinePixels) setPixel(mapData, p[0], p[1], color);
    }

    /** 7×7 cross (+). Outline: 3px wide cross. Fill: 1px centre cross. */
    private static void drawCross(MapItemSavedData mapData, int cx, int cz,
                                   byte crossColor, byte outlineColor) {
        // The outline arms span -3..3 along each axis with a thickness of 3 (od from -1 to 1),
        // giving a plus sign 7 pixels long and 3 wide.
        for (int d = -3; d <= 3; d++) {
            for (int od = -1; od <= 1; od++) {
                setPixel(mapData, cx + d, cz + od, outlineColor);
                setPixel(mapData, cx + od, cz + d, outlineColor);
            }
        }
        // The fill is a 1-pixel plus of 13 pixels down the middle of the outline arms, leaving one
        // pixel of halo on every side.
        for (int d = -3; d <= 3; d++) {
            setPixel(mapData, cx + d, cz, crossColor);
            setPixel(mapData, cx, cz + d, crossColor);
        }
    }

    /** 5×5 dot minus corners. Outline: ring around the centre. Fill: 3×3 centre. */
    private static void drawDot(MapItemSavedData mapData, int cx, int cz,
                                 byte dotColor, byte outlineColor) {
        // The ring is the 5×5 square minus its 4 corners and its 3×3 core: 25 − 4 − 9 = 12 pixels.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
                // The core is skipped here because the fill loop below covers it.
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) continue;
                setPixel(mapData, cx + dx, cz + dz, outlineColor);
            }
        }
        // The fill covers the 3×3 core, 9 pixels.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                setPixel(mapData, cx + dx, cz + dz, dotColor);
    }

    // ─── Polyline visibility clipping ───────────────────────────────────────────

    /**
     * Returns the section of the polyline around the waypoint closest to the origin,
     * extending at most half of {@code FAULT_LINE_MAX_LENGTH} blocks of arc length
     * in each direction. The full list is returned when clipping does not apply.
     */
    private static List<int[]> clipWaypointsForMap(List<int[]> waypoints, int ox, int oz) {
        // A non-positive maximum length or fewer than two waypoints returns the input list
        // unchanged.
        int maxLength = ConfigManager.FAULT_LINE_MAX_LENGTH;
        if (waypoints.size() < 2 || maxLength <= 0) return waypoints;

        // Find the waypoint closest to the origin.
        int closestIdx = 0;
        double closestDistSq = Double.MAX_VALUE;
        // The strict comparison keeps the first waypoint when several are equally close.
        for (int i = 0; i < waypoints.size(); i++) {
            double ddx = waypoints.get(i)[0] - ox;
            double ddz = waypoints.get(i)[1] - oz;
            double dsq = ddx * ddx + ddz * ddz;
            if (dsq < closestDistSq) { closestDistSq = dsq; closestIdx = i; }
        }

        // Each direction gets half the budget by integer division, e.g. 100 or 101 both give 50.
        int half = maxLength / 2;
        int startIdx = closestIdx, endIdx = closestIdx;
        double used = 0.0;
        // Walks forward adding segment lengths and stops before any segment that would exceed
        // half. E.g. with half 50 and segments of 30 and 30, the first fits (used 30), the second
        // would reach 60, so endIdx becomes closestIdx + 1.
        for (int i = closestIdx; i < waypoints.size() - 1; i++) {
            double ddx = waypoints.get(i + 1)[0] - waypoints.get(i)[0];
            double ddz = waypoints.get(i + 1)[1] - waypoints.get(i)[1];
            double seg = Math.sqrt(ddx * ddx + ddz * ddz);
            // If the very first segment is longer than half, endIdx stays at the closest index and
            // that side adds nothing.
            if (used + seg > half) break;
            used += seg;
            endIdx = i + 1;
        }
        // Reset so the backward walk gets its own budget, giving a total of at most maxLength.
        used = 0.0;
        for (int i = closestIdx; i > 0; i--) {
            double ddx = waypoints.get(i)[0] - waypoints.get(i - 1)[0];
            double ddz = waypoints.get(i)[1] - waypoints.get(i - 1)[1];
            double seg = Math.sqrt(ddx * ddx + ddz * ddz);
            if (used + seg > half) break;
            used += seg;
            startIdx = i - 1;
        }
        // subList returns a view over the original list, and the +1 makes endIdx inclusive. When
        // both sides are blocked, the result is the single closest waypoint, which forms no
        // segment and so draws nothing.
        return waypoints.subList(startIdx, endIdx + 1);
    }

    /**
     * Draws an active fault disaster as a filled band following the given waypoints.
     * Band radius adapts to the map scale factor so the band appears proportionally
     * wide regardless of zoom level.
     */
    private static void drawActiveFaultZone(MapItemSavedData mapData, List<int[]> waypoints,
                                             byte bandColor, int scaleFactor) {
        // Half-width of the visual band in map pixels.
        int bandRadius = Math.max(2, Math.min(6, scaleFactor + 1));
        // The radius is scaleFactor + 1 clamped to 2..6, e.g. 1 gives 2, 4 gives 5, and 8 or more
        // gives 6. rSq lets the disc test below avoid square roots.
        int rSq = bandRadius * bandRadius;

        // Collect the Bresenham centre line first.
        java.util.Set<Long> centerSet = new HashSet<>();
        List<int[]> centerPixels = new ArrayList<>();
        // The centre line is collected the same way as in drawPolyline, one Bresenham run per
        // consecutive waypoint pair.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            int[] a = waypoints.get(i);
            int[] b = waypoints.get(i + 1);
            int px0 = worldToMapPixel(a[0], mapData.f_256718_, scaleFactor);
            int pz0 = worldToMapPixel(a[1], mapData.f_256789_, scaleFactor);
            int px1 = worldToMapPixel(b[0], mapData.f_256718_, scaleFactor);
            int pz1 = worldToMapPixel(b[1], mapData.f_256789_, scaleFactor);
            for (int[] p : bresenham(px0, pz0, px1, pz1)) {
                // Uses full 32-bit packing because band pixels below can fall off the grid,
                // including negative values. x sits in the upper 32 bits and z is masked into the
                // lower 32, so distinct pairs never collide.
                long key = ((long) p[0] << 32) | (p[1] & 0xFFFFFFFFL);
                if (centerSet.add(key)) centerPixels.add(p);
            }
        }

        // Expand to the full filled band.
        java.util.Set<Long> bandSet = new HashSet<>(centerSet);
        List<int[]> bandPixels = new ArrayList<>(centerPixels);
        // Stamps a disc on each centre pixel. With radius 2, offsets with dx² + dz² ≤ 4 cover 13
        // pixels per stamp, and the set prevents pixels shared by neighbouring discs from
        // repeating.
        for (int[] p : centerPixels) {
            for (int dx = -bandRadius; dx <= bandRadius; dx++) {
                for (int dz = -bandRadius; dz <= bandRadius; dz++) {
                    // Offsets in the corners of the square beyond the radius are skipped, which
                    // rounds the band.
                    if (dx * dx + dz * dz > rSq) continue;
                    int bx = p[0] + dx, bz = p[1] + dz;
                    long key = ((long) bx << 32) | (bz & 0xFFFFFFFFL);
                    // Off-grid band pixels stay in the list and are discarded later by setPixel.
                    if (bandSet.add(key)) bandPixels.add(new int[]{bx, bz});
                }
            }
        }

        // Fill pass only — no outline.
        for (int[] p : bandPixels) setPixel(mapData, p[0], p[1], bandColor);
    }

    /** Draws a small diamond marker (radius 3) with an outline and coloured fill. */
    private static void drawActivePointMarker(MapItemSavedData mapData, int cx, int cz,
                                               byte color, byte outline) {
        // The outline diamond |dx| + |dz| ≤ 3 covers 25 pixels.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 3) setPixel(mapData, cx + dx, cz + dz, outline);
        // The fill diamond of radius 2 covers 13 pixels, leaving a 12-pixel outline ring.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 2) setPixel(mapData, cx + dx, cz + dz, color);
    }

    /**
     * Returns the map colour for a given active disaster, or 0 to indicate
     * "unknown — skip".  Update this method if new disasters with spatial
     * positions are added to the mod.
     */
    private static byte activeDisasterMapColor(Disaster disaster) {
        // Each supported disaster gets a fixed HIGH-brightness colour. The base colours are the
        // ones colorNameToByte uses for red, cyan, yellow and white, matching the RGB values in
        // the legend's marker row.
        if (disaster == Disasters.VOLCANO)
            return MapColor.f_283913_.m_284523_(MapColor.Brightness.HIGH);
        if (disaster == Disasters.SINKHOLE)
            return MapColor.f_283772_.m_284523_(MapColor.Brightness.HIGH);
        if (disaster == Disasters.EARTHQUAKE)
            return MapColor.f_283832_.m_284523_(MapColor.Brightness.HIGH);
        if (disaster == Disasters.METEOR)
            return MapColor.f_283811_.m_284523_(MapColor.Brightness.HIGH);
        // The caller treats 0 as the signal to skip every occurence of this disaster.
        return 0; // unknown/unsupported — draw nothing
    }

    private static void setPixel(MapItemSavedData mapData, int px, int pz, byte color) {
        // Only 0..127 on both axes is written and everything else is silently dropped, which lets
        // every shape be drawn near the edges without its own bounds checks.
        if (px < 0 || px >= 128 || pz < 0 || pz >= 128) return;
        mapData.m_164803_(px, pz, color);
    }

    /**
     * Integer Bresenham: err tracks the offset from the ideal line, and each step advances x, z or
     * both.
     */
    private static List<int[]> bresenham(int x0, int z0, int x1, int z1) {
        List<int[]> pixels = new ArrayList<>();
        int dx = Math.abs(x1 - x0);
        int dz = Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1;
        int sz = z0 < z1 ? 1 : -1;
        int err = dx - dz;
        // max(dx, dz) steps reach the endpoint; +2 as a safety margin.
        int limit = Math.max(dx, dz) + 2;
        for (int steps = 0; steps < limit; steps++) {
            // Off-grid points are walked through but not recorded, so a segment that starts
            // outside the map still contributes its visible part.
            if (x0 >= 0 && x0 < 128 && z0 >= 0 && z0 < 128)
                pixels.add(new int[]{x0, z0});
            // The endpoint is recorded before this break, so both ends of every segment are
            // included.
            if (x0 == x1 && z0 == z1) break;
            int e2 = 2 * err;
            if (e2 > -dz) { err -= dz; x0 += sx; }
            if (e2 < dx)  { err += dx; z0 += sz; }
        }
        return pixels;
    }

    /** The 8 pixels surrounding a line pixel (used to compute the outline ring). */
    private static int[][] neighbors8(int px, int pz) {
        // The order does not matter to the caller; edge pixels produce neighbours at -1 or 128,
        // which setPixel drops.
        return new int[][] {
            {px - 1, pz - 1}, {px, pz - 1}, {px + 1, pz - 1},
            {px - 1, pz    },                {px + 1, pz    },
            {px - 1, pz + 1}, {px, pz + 1}, {px + 1, pz + 1}
        };
    }

    /**
     * Converts a world coordinate to a map pixel coordinate.
     * Inverts: worldCoord = centerX + (pixel - 64) * scale
     */
    private static int worldToMapPixel(int worldCoord, int centerX, int scaleFactor) {
        // Integer division truncates toward zero. With centre 0 and scale 2, world 10 gives 5 + 64
        // = 69, while world -1 and world 1 both give 64.
        return (worldCoord - centerX) / scaleFactor + 64;
    }

    // ─── Colour helpers ─────────────────────────────────────────────────────────

    /** Maps a colour name (e.g. "purple") to its high-brightness map-item byte. */
    static byte colorNameToByte(String name) {
        // The name is lowercased first, so "Red" and "RED" match; a null name throws
        // NullPointerException from toLowerCase. Any unlisted name falls back to the same colour
        // as "purple".
        MapColor mc = switch (name.toLowerCase()) {
            case "red"        -> MapColor.f_283913_;
            case "orange"     -> MapColor.f_283750_;
            case "yellow"     -> MapColor.f_283832_;
            case "green"      -> MapColor.f_283784_;
            case "cyan"       -> MapColor.f_283772_;
            case "blue"       -> MapColor.f_283743_;
            case "purple"     -> MapColor.f_283889_;
            case "pink"       -> MapColor.f_283765_;
            case "white"      -> MapColor.f_283811_;
            case "light_gray" -> MapColor.f_283779_;
            case "gray"       -> MapColor.f_283818_;
            case "black"      -> MapColor.f_283927_;
            case "brown"      -> MapColor.f_283748_;
            case "magenta"    -> MapColor.f_283931_;
            case "light_blue" -> MapColor.f_283869_;
            default           -> MapColor.f_283889_;
        };
        // The byte is always the HIGH brightness variant, which is what every map shape in this
        // class uses.
        return mc.m_284523_(MapColor.Brightness.HIGH);
    }

    /**
     * Sends a color-coded legend to the player.
     * Tectonic section uses config-derived colors; active disaster section uses
     * fixed colors.
     */
    private static void sendLegend(ServerPlayer player) {
        // This gray is used for every descriptive part of the legend.
        int gray = 0xAAAAAA;

        // Tectonic boundary colors derived from config.
        int convRgb = mapColorNameToRgb(ConfigManager.TECTONIC_CONVERGENT_COLOR);
        // The tectonic legend uses the same config names as the map, converted by
        // mapColorNameToRgb, so an unknown name shows purple in chat just as it does on the map.
        int divRgb  = mapColorNameToRgb(ConfigManager.TECTONIC_DIVERGENT_COLOR);
        int transRgb = mapColorNameToRgb(ConfigManager.TECTONIC_TRANSFORM_COLOR);
        int aqRgb   = mapColorNameToRgb(ConfigManager.TECTONIC_AQUIFER_COLOR);
        int hsRgb   = mapColorNameToRgb(ConfigManager.TECTONIC_HOTSPOT_COLOR);

        // Active fault colors, matching the band colours drawn on the map.
        int convActiveRgb = mapColorNameToRgb("orange");  // Convergent Fault  → orange
        // These names are fixed and must stay in step with the fault band colours chosen in
        // execute.
        int divActiveRgb  = mapColorNameToRgb("pink");    // Divergent Fault   → pink
        int flActiveRgb   = mapColorNameToRgb("red");     // Fault Line        → red

        // Lines are sent in this order: heading, five tectonic entries, the spawn-condition note,
        // a second heading, the fault row, then the point-marker row.
        player.m_213846_(Component.m_237113_("Tectonic Map Legend")
                .m_130948_(Style.f_131099_.m_131136_(true)));
        // Each entry appends a coloured symbol, a bold label in the same colour, and a gray
        // description.
        player.m_213846_(Component.m_237113_("\u2588 ") // █
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(convRgb)))
                .m_7220_(Component.m_237113_("Convergent").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(convRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_(" \u2014 Convergent Fault, Volcano")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray)))));
        player.m_213846_(Component.m_237113_("\u2588 ") // █
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(divRgb)))
                .m_7220_(Component.m_237113_("Divergent").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(divRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_(" \u2014 Divergent Fault")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray)))));
        player.m_213846_(Component.m_237113_("\u2588 ") // █
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(transRgb)))
                .m_7220_(Component.m_237113_("Transform").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(transRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_(" \u2014 Fault Line, Earthquake")
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray)))));
        player.m_213846_(Component.m_237113_("\u25CF ") // ●
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(aqRgb)))
                .m_7220_(Component.m_237113_("Aquifer").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(aqRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_(" \u2014 Sinkhole") // —
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray)))));
        player.m_213846_(Component.m_237113_("\u271A ") // ✚
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(hsRgb)))
                .m_7220_(Component.m_237113_("Hotspot").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(hsRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_(" \u2014 Volcano") // —
                        .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray)))));
        // Integer division rounds down, e.g. a minimum age of one and a half days' worth of ticks
        // shows 1 day, and anything under one day shows 0.
        int minDays = ConfigManager.TECTONIC_MIN_CHUNK_AGE / TimeTick.MINECRAFT_DAY.ticks;
        int radius  = ConfigManager.TECTONIC_PROXIMITY_RADIUS;
        player.m_213846_(Component.m_237113_(String.format(
                "Spawns require inhabited chunks within %d blocks, age >= %d day(s).",
                radius, minDays))
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(gray))));

        player.m_213846_(Component.m_237113_("Active Disasters on Map:")
                .m_130948_(Style.f_131099_.m_131136_(true)));
        player.m_213846_(Component.m_237113_("\u2588 ") // █
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(convActiveRgb)))
                .m_7220_(Component.m_237113_("Convergent Fault  ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(convActiveRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_("\u2588 ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(divActiveRgb)))) // █
                .m_7220_(Component.m_237113_("Divergent Fault  ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(divActiveRgb)).m_131136_(true)))
                .m_7220_(Component.m_237113_("\u2588 ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(flActiveRgb)))) // █
                .m_7220_(Component.m_237113_("Fault Line").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(flActiveRgb)).m_131136_(true))));
        // The four marker colours are literals that equal mapColorNameToRgb for red, cyan, yellow
        // and white, the same base colours activeDisasterMapColor draws.
        player.m_213846_(Component.m_237113_("\u25C6 ") // ◆
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555)))
                .m_7220_(Component.m_237113_("Volcano  ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF5555)).m_131136_(true)))
                .m_7220_(Component.m_237113_("\u25C6 ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FFFF)))) // ◆
                .m_7220_(Component.m_237113_("Sinkhole  ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x55FFFF)).m_131136_(true)))
                .m_7220_(Component.m_237113_("\u25C6 ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFF55)))) // ◆
                .m_7220_(Component.m_237113_("Earthquake  ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFF55)).m_131136_(true)))
                .m_7220_(Component.m_237113_("\u25C6 ").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFFFF)))) // ◆
                .m_7220_(Component.m_237113_("Meteor").m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFFFFFF)).m_131136_(true))));
    }

    /** Converts a colour name to its approximate RGB integer for display. */
    public static int mapColorNameToRgb(String name) {
        // The RGB values are approximations for chat text. Unlisted names give 0xAA00AA, the
        // purple value, matching the fallback in colorNameToByte so the legend and the map agree.
        return switch (name.toLowerCase()) {
            case "red"        -> 0xFF5555;
            case "orange"     -> 0xFF8800;
            case "yellow"     -> 0xFFFF55;
            case "green"      -> 0x55AA55;
            case "cyan"       -> 0x55FFFF;
            case "blue"       -> 0x5555FF;
            case "purple"     -> 0xAA00AA;
            case "pink"       -> 0xFF55FF;
            case "white"      -> 0xFFFFFF;
            case "light_gray" -> 0xAAAAAA;
            case "gray"       -> 0x888888;
            case "black"      -> 0x333333;
            case "brown"      -> 0xAA7744;
            case "magenta"    -> 0xFF00FF;
            case "light_blue" -> 0x55AAFF;
            default           -> 0xAA00AA;
        };
    }
}
