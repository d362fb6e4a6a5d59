// Stand-in for Minecraft's net.minecraft.client.Minecraft (the game is not served here): the client of this
// one-process host. Its level and player are views of the server level and player (see ClientLevel, LocalPlayer);
// tasks handed to it run on its next tick, which also posts ClientTickEvent START and END as Forge does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameDirectory */
    public File f_91069_ = new File(".");
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ClientPacketListener packetListener = new ClientPacketListener();
    private ServerPlayer serverPlayer;
    private String worldName;
    private Consumer<Packet<?>> packetHook;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** Runs the task on the client thread, at its next tick. */
    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** For the host: the client joins the world as this server player; the world's name identifies it to the map mods. */
    public void joinWorld(ServerPlayer player, String worldName) {
        this.serverPlayer = player;
        this.worldName = worldName;
        this.f_91073_ = new ClientLevel(player.m_284548_());
        this.f_91074_ = new LocalPlayer(f_91073_, player);
        // Game packets sent to the player reach the client's packet listener, after whatever already receives them.
        if (packetHook == null || ServerGamePacketListenerImpl.clientHandler != packetHook) {
            Consumer<Packet<?>> previous = ServerGamePacketListenerImpl.clientHandler;
            packetHook = previous == null ? packetListener::handle : previous.andThen(packetListener::handle);
            ServerGamePacketListenerImpl.clientHandler = packetHook;
        }
    }

    /** For the host: the client leaves the world. */
    public void leaveWorld() {
        serverPlayer = null;
        f_91073_ = null;
        f_91074_ = null;
    }

    /** The name of the world the client is in, or null. */
    public String worldName() {
        return f_91073_ == null ? null : worldName;
    }

    /**
     * For the host, once per game tick: follows the player into another dimension, runs the queued tasks, posts
     * ClientTickEvent START, ticks the particles and the map mods' stand-ins, and posts ClientTickEvent END.
     */
    public void tick() {
        if (serverPlayer != null && f_91073_.source() != serverPlayer.m_284548_()) {
            joinWorld(serverPlayer, worldName);
        }
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91061_.m_107388_();
        xaero.map.WorldMapSession.clientTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** For the host: draws one frame of the level, posting RenderLevelStageEvent at each stage, seen from the player's eyes. */
    public void renderFrame(float partialTick) {
        if (f_91073_ == null || f_91074_ == null) {
            return;
        }
        Camera camera = new Camera();
        camera.m_90575_(f_91073_, f_91074_, false, false, partialTick);
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, partialTick));
        }
    }

    private synchronized Runnable nextTask() {
        return tasks.poll();
    }
}
