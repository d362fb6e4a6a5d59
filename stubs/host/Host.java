// Stand-in host (the game and Forge are not served here): does the game's and FML's part of starting the two mods and
// runs one world from its console. Arguments: <world folder> [--dedicated].
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;

public final class Host {
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final boolean client;

    private Host(Path world, boolean dedicated) {
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        client = !dedicated;
        StandInModLoader.loadMods("com/ixtaren", "xaerominimap", "xaeroworldmap", "journeymap");
        if (client) {
            StandInModLoader.registerClientParts(Minecraft.m_91087_().f_91061_);
        }
        server = dedicated ? new DedicatedServer(world) : new MinecraftServer(world);
        StandInModLoader.loadServerConfigs(world);
        server.createLevels();
        // The game and Forge post these in another order: RegisterCommandsEvent when the server's
        // resources load, before the levels exist; then LevelEvent.Load for each level as
        // createLevels makes it; ServerStartingEvent comes after both. Here starting comes first,
        // then commands, then the loads.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(overworld, "Player", 4);
        // The game's offline UUID hashes "OfflinePlayer:" followed by the name, so this one,
        // hashed from the name alone, differs from the UUID an offline-mode server gives a player
        // of that name.
        player.m_20084_(UUID.nameUUIDFromBytes("Player".getBytes()));
        player.m_6034_(0.5, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        NetworkRegistry.handshake(player.f_8906_.f_9742_, client);
        server.m_6846_().m_11314_().add(player);
        overworld.addPlayer(player);
        if (client) {
            Minecraft.m_91087_().f_91069_ = world.toFile();
            Minecraft.m_91087_().joinWorld(player, world.getFileName().toString());
            try {
                journeymap.client.api.ClientAPI.INSTANCE.loadPlugins("com.ixtaren");
            } catch (java.io.IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("JourneyMap plugins", e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Starts the mods and the world in the given folder; the player has logged in. */
    public static Host start(Path world, boolean dedicated) {
        return new Host(world, dedicated);
    }

    public static void main(String[] args) throws Exception {
        Host host = start(Path.of(args.length > 0 ? args[0] : "run/world"), args.length > 1 && args[1].equals("--dedicated"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            host.run(line.trim());
        }
        host.stop();
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(line.substring(1));
            } else if (w[0].equals("tick")) {
                tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            } else if (w[0].equals("tp")) {
                teleport(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        w.length > 4 ? ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation(w[4])) : player.m_9236_().m_46472_());
            } else if (w[0].equals("column")) {
                column(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            } else if (w[0].equals("map")) {
                giveMap(w.length > 1 ? Integer.parseInt(w[1]) : 0);
            } else if (w[0].equals("fill")) {
                fill(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                        Integer.parseInt(w[5]), Integer.parseInt(w[6]), w[7]);
            } else if (w[0].equals("info")) {
                info();
            } else if (w[0].equals("mappng")) {
                mapPng(Path.of(w[1]));
            } else if (ClientWords.run(this, w, client)) {
                return;
            } else if (!line.isEmpty()) {
                System.out.println("Unknown console line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Failed: " + line + ": " + e);
        }
    }

    /** Runs a command as the player; the parser's refusal is printed. */
    public int command(String command) {
        try {
            return dispatcher.execute(command, new CommandSourceStack(player.name, player, player.m_284548_(), player.permissionLevel));
        } catch (CommandSyntaxException e) {
            System.out.println("[command error] " + e.getMessage());
            return 0;
        }
    }

    /** Runs n game ticks: the server's level ticks, then the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) {
                Minecraft.m_91087_().tick();
                Minecraft.m_91087_().renderFrame(1.0F);
            }
        }
    }

    /** Moves the player, into another dimension when it names one. */
    public void teleport(double x, double y, double z, ResourceKey<Level> dimension) {
        ServerLevel from = player.m_284548_();
        ServerLevel to = server.m_129880_(dimension);
        player.m_6021_(x, y, z);
        if (to != from) {
            from.removePlayer(player);
            player.setLevel(to);
            to.addPlayer(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        } else {
            to.updateChunks();
        }
    }

    /** Prints the top block of a column. */
    public void column(int x, int z) {
        ServerLevel level = player.m_284548_();
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        System.out.println("column " + x + " " + z + ": top y=" + top + " " + level.m_8055_(new BlockPos(x, top, z)));
    }

    /** Puts a filled map of the given scale, centred on the player, in the player's hand. */
    public MapItemSavedData giveMap(int scale) {
        int size = 128 << scale;
        int cx = Math.floorDiv(player.m_146903_() + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv(player.m_146907_() + 64, size) * size + size / 2 - 64;
        // Unlike the game, which takes a new map id from a counter saved with the world, ids here
        // count up from 0 in each run of the host.
        int id = mapCount++;
        MapItemSavedData data = new MapItemSavedData(cx, cz, (byte) scale);
        server.m_129783_().m_8895_().m_164855_("map_" + id, data);
        ItemStack stack = new ItemStack(Items.f_42573_, 1);
        stack.m_41784_().m_128405_("map", id);
        player.setMainHandItem(stack);
        System.out.println("A filled map #" + id + " centred on " + cx + ", " + cz + " is in your hand.");
        return data;
    }

    private int mapCount;

    /** Fills a box with a block, as the game's /fill does (e.g. an overhang for an earthquake to drop). */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, String block) {
        // Unlike the game's /fill, which refuses a box of more than 32768 blocks, this fills a box
        // of any size.
        var state = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(block)).m_49966_();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) player.m_284548_().m_7731_(new BlockPos(x, y, z), state, 3);
            }
        }
    }

    /** Prints the loaded chunks (and those the mod tracks), the light engine's work and the watchdog's max tick time. */
    public void info() {
        ServerLevel level = player.m_284548_();
        var light = level.m_7726_().m_7827_();
        System.out.println("loaded chunks: " + level.loadedChunks().size() + " (tracked by the mod: "
                + com.ixtaren.extremedisasters.LoadedChunkTracker.getLoadedChunks(level).size() + "); light: " + light.sectionsCleared
                + " sections cleared, " + light.chunksLit + " chunks relit"
                + (server instanceof DedicatedServer d ? "; max-tick-time: " + d.m_7913_().maxTickTime() : ""));
    }

    /** Writes the pixels of the map in the player's hand as a PNG (unexplored pixels transparent). */
    public void mapPng(Path file) {
        Integer id = net.minecraft.world.item.MapItem.m_151131_(player.m_21205_());
        MapItemSavedData data = id == null ? null : player.m_9236_().m_7489_(net.minecraft.world.item.MapItem.m_42848_(id));
        if (data == null) {
            System.out.println("No filled map with data in hand.");
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(128, 128, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 128 * 128; i++) {
            int c = data.f_77891_[i] & 255;
            image.setRGB(i % 128, i / 128, MapColor.m_284175_(c >> 2).m_284280_(MapColor.Brightness.m_284206_(c)));
        }
        try {
            javax.imageio.ImageIO.write(image, "png", file.toFile());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        System.out.println("Map #" + id + " written to " + file);
    }

    /** Saves, unloads the levels and logs the player out. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.saveAll();
        for (ServerLevel level : server.m_129785_()) {
            level.unloadAll();
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        if (client) {
            Minecraft.m_91087_().leaveWorld();
        }
        System.out.println("Stopped.");
    }
}
