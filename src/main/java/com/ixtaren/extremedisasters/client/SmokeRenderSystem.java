/*
 * Keeps a client-side list of smoke puffs: emit fills it, onClientTick moves and ages out the
 * puffs, and onRenderLevelStage draws them as camera-facing textured quads after particles. The
 * list belongs to one client level, and both emit and the tick handler clear it when the level
 * they see differs from activeLevel, so puffs never carry over between worlds. Each puff is drawn
 * as two overlapping billboards, sorted far to near, with fog pushed out while drawing and
 * restored afterwards. Volcanic plume puffs use their own size, drift, lifetime and fading values
 * throughout.
 */
package com.ixtaren.extremedisasters.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT)
public final class SmokeRenderSystem {
    /**
     * Kept in insertion order, so the front always holds the oldest puffs; the tick handler's trim
     * relies on that.
     */
    private static final List<SmokePuff> ACTIVE_PUFFS = new ArrayList<>();
    /**
     * The level whose puffs the list holds; a different level seen by emit or the tick handler
     * clears the list.
     */
    private static ClientLevel activeLevel;

    private SmokeRenderSystem() {
    }

    /**
     * Emits ordinary or small smoke, never a volcanic plume.
     */
    public static void emit(ClientLevel level, double x, double y, double z, int count, double spread, double upwardSpeed, boolean smallSmoke) {
        emit(level, x, y, z, count, spread, upwardSpeed, smallSmoke, false);
    }

    // Spawns smoke puffs that are rendered manually as billboards instead of as particles.
    public static void emit(ClientLevel level, double x, double y, double z, int count, double spread, double upwardSpeed, boolean smallSmoke, boolean volcanicPlume) {
        // Puffs from an earlier level are dropped before new ones are added, so a level change
        // between ticks cannot mix worlds.
        if (activeLevel != level) {
            ACTIVE_PUFFS.clear();
            activeLevel = level;
        }

        RandomSource random = level.f_46441_;
        // The bound passed with count is 96 for volcanic plumes and 128 otherwise; plume puffs are
        // larger and live far longer.
        int safeCount = Mth.m_14045_(count, 1, volcanicPlume ? 96 : 128);
        // Bounds 0.55 and 6.00 apply to 0.55 + spread * 0.28; for example spread 2 gives 1.11,
        // which falls inside both.
        float spreadScale = (float) Mth.m_14008_(0.55D + spread * 0.28D, 0.55D, 6.00D);
        for (int i = 0; i < safeCount; i++) {
            // A full turn around the centre picks the direction of the horizontal offset.
            double angle = random.m_188500_() * 6.2831854820251465D;
            // Taking the square root of the draw moves radii toward the rim, so puffs cover the
            // disc instead of bunching at its centre.
            double radial = Math.sqrt(random.m_188500_()) * spread;
            double px = x + Math.cos(angle) * radial;
            // Subtracting 0.5 centres the vertical jitter on y.
            double py = y + (random.m_188500_() - 0.5D) * spread;
            double pz = z + Math.sin(angle) * radial;

            // Light horizontal drift gives a slow rolling motion.
            double vx = volcanicPlume
                    ? (random.m_188500_() - 0.5D) * 0.008D
                    : (random.m_188500_() - 0.5D) * (smallSmoke ? 0.014D : 0.026D);
            double vy = volcanicPlume
                    ? upwardSpeed + random.m_188500_() * 0.03D
                    : upwardSpeed + random.m_188500_() * (smallSmoke ? 0.018D : 0.04D);
            double vz = volcanicPlume
                    ? (random.m_188500_() - 0.5D) * 0.008D
                    : (random.m_188500_() - 0.5D) * (smallSmoke ? 0.014D : 0.026D);
            // Small smoke also scales by spreadScale capped at 1.60 and by 15, and volcanic plumes
            // are 2.4 times larger again.
            float startSize = smallSmoke
                    ? (0.18F + random.m_188501_() * 0.14F) * Math.min(1.60F, spreadScale) * 15.0F
                    : (0.38F + random.m_188501_() * 0.38F) * spreadScale;
            if (volcanicPlume) {
                startSize *= 2.4F;
            }
            int life = smallSmoke ? 22 + random.m_188503_(22) : 40 + random.m_188503_(32) + Mth.m_14143_(spreadScale * 4.0F);
            if (smallSmoke) {
                life = 14 + random.m_188503_(12);
            }
            // The plume lifetime replaces any value chosen above; a spreadScale of 6.00 adds 72
            // ticks on top of the 240 base.
            if (volcanicPlume) {
                life = 240 + random.m_188503_(180) + Mth.m_14143_(spreadScale * 12.0F);
            }
            float alpha = smallSmoke ? 0.45F + random.m_188501_() * 0.15F : 0.52F + random.m_188501_() * 0.18F;
            if (volcanicPlume) {
                alpha *= 0.95F;
            }
            // Faster rising smoke is stretched taller, by up to 0.75; upwardSpeed 0.1 adds 0.25,
            // and 0.3 or more reaches the cap.
            float verticalStretch = smallSmoke
                    ? 1.05F + random.m_188501_() * 0.18F
                    : 1.15F + Math.min(0.75F, (float) upwardSpeed * 2.5F) + random.m_188501_() * 0.22F;
            if (volcanicPlume) {
                verticalStretch += 0.45F;
            }
            float rotation = random.m_188501_() * 6.2831855F;
            // spin is added to rotation on every tick of the puff.
            float spin = (random.m_188501_() - 0.5F) * (smallSmoke ? 0.012F : 0.018F);
            // Appending keeps the list ordered oldest first.
            ACTIVE_PUFFS.add(new SmokePuff(px, py, pz, vx, vy, vz, startSize, life, alpha, verticalStretch, rotation, spin, volcanicPlume));
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, in the end phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ClientLevel currentLevel = Minecraft.m_91087_().f_91073_;
        if (currentLevel != activeLevel) {
            ACTIVE_PUFFS.clear();
            activeLevel = currentLevel;
        }
        if (ACTIVE_PUFFS.isEmpty()) {
            return;
        }

        // Each puff moves and ages before the comparison, so a puff with lifetime 40 is removed on
        // the tick that brings its age to 40 and is never drawn at full age.
        Iterator<SmokePuff> iterator = ACTIVE_PUFFS.iterator();
        while (iterator.hasNext()) {
            SmokePuff puff = iterator.next();
            puff.tick();
            if (puff.age >= puff.lifetime) {
                iterator.remove();
            }
        }
        // Cap the number of live puffs, dropping the oldest ones.
        if (ACTIVE_PUFFS.size() > 1500) {
            // With 1600 live puffs, the first 100 entries, which are the oldest, are cleared.
            ACTIVE_PUFFS.subList(0, ACTIVE_PUFFS.size() - 1500).clear();
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The empty check comes first because this handler is called for every render stage.
        if (ACTIVE_PUFFS.isEmpty()) {
            return;
        }
        // Drawing only in the after-particles stage does the work once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        Camera camera = event.getCamera();
        double cx = camera.m_90583_().f_82479_;
        double cy = camera.m_90583_().f_82480_;
        double cz = camera.m_90583_().f_82481_;
        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Smoke billboards are flat textured quads, so culling would hide half of every puff depending on orientation.
        RenderSystem.disableCull();
        RenderSystem.depthMask(true);
        // Fog start and end at the maximum keep distant smoke from fading into fog. The fog is put
        // back afterwards, so what renders later in the frame is fogged as before.
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        RenderSystem.setShaderFogEnd(Float.MAX_VALUE);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, SMOKE_TEXTURE);
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        // The buffer is begun with the first quad, so a frame whose puffs are all too faint leaves
        // it unbegun rather than begun and never ended.
        boolean renderedAny = false;

        // Camera right and up vectors taken from its rotation make every quad face the viewer.
        Quaternionf cameraRotation = new Quaternionf(camera.m_253121_());
        Vector3f cameraRight = cameraRotation.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f cameraUp = cameraRotation.transform(new Vector3f(0.0F, 1.0F, 0.0F));

        // A copy is sorted, so the shared list keeps the insertion order that the oldest-first
        // trim depends on.
        List<SmokePuff> sortedPuffs = new ArrayList<>(ACTIVE_PUFFS);
        // Negated squared distances sort the farthest puffs first, so nearer translucent quads
        // blend over those behind them.
        sortedPuffs.sort(Comparator.comparingDouble(candidate -> -distanceToCameraSq(candidate, cx, cy, cz)));

        // Puffs are dimmed to 80% while the player has the checked effect.
        float visionAlpha = mc.f_91074_ != null && mc.f_91074_.m_21023_(MobEffects.f_19611_) ? 0.80F : 1.0F;
        for (SmokePuff puff : sortedPuffs) {
            double dx = puff.x - cx;
            double dy = puff.y - cy;
            double dz = puff.z - cz;

            // ageT stays below 1 because puffs are removed when their age reaches their lifetime.
            float ageT = (float) puff.age / puff.lifetime;
            // Plumes fade late: at ageT 0.5 a plume keeps about 0.86 of its alpha, while other
            // smoke keeps 0.5.
            float fade = puff.volcanicPlume ? (float) Math.pow(Math.max(0.0F, 1.0F - ageT), 0.22F) : 1.0F - ageT;
            float alpha = puff.baseAlpha * fade * visionAlpha;
            // Puffs this faint are skipped without adding any vertices.
            if (alpha <= 0.01F) {
                continue;
            }

            // At ageT 0.5 a plume is 5.5 times its base size, and other smoke 2.2 times.
            float sizeGrowth = puff.volcanicPlume ? 9.0F : 2.4F;
            float size = puff.baseSize * (1.0F + ageT * sizeGrowth);
            // The grey lightens with age, from 0.26 toward 0.36.
            float r = 0.26F + ageT * 0.10F;
            float g = 0.26F + ageT * 0.10F;
            float b = 0.26F + ageT * 0.10F;

            if (!renderedAny) buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            addSmokeBillboard(buffer, matrix, cameraRight, cameraUp, (float) dx, (float) dy, (float) dz, size, puff.verticalStretch, puff.rotation, r, g, b, alpha);
            // A second, smaller layer, raised by 18% of the size, counter-rotated and at 45%
            // alpha, gives each puff depth.
            addSmokeBillboard(buffer, matrix, cameraRight, cameraUp, (float) dx, (float) (dy + size * 0.18F), (float) dz, size * 0.72F, puff.verticalStretch * 0.92F, -puff.rotation * 0.60F, r, g, b, alpha * 0.45F);
            renderedAny = true;
        }

        if (renderedAny) {
            // Uploading only when a quad was added matches the begin at the first drawn puff.
            BufferUploader.m_231202_(buffer.m_231175_());
        }
        // Restores fog, culling and blending for the rendering that follows.
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static final ResourceLocation SMOKE_TEXTURE = new ResourceLocation("extremenaturaldisasters", "textures/particle/volcanic_smoke.png");

    /**
     * Squared distance is enough for ordering and needs no square root.
     */
    private static double distanceToCameraSq(SmokePuff puff, double cx, double cy, double cz) {
        double dx = puff.x - cx;
        double dy = puff.y - cy;
        double dz = puff.z - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Builds one quad centred on the given camera-relative offset, 2*size wide and
     * 2*size*verticalStretch tall. Turning right and up by the same angle keeps them perpendicular
     * within the view plane. Corners go bottom-left, bottom-right, top-right, top-left, with v = 1
     * on the bottom edge.
     */
    private static void addSmokeBillboard(BufferBuilder buffer, Matrix4f matrix, Vector3f right, Vector3f up, float x, float y, float z, float size, float verticalStretch, float rotation, float r, float g, float b, float a) {
        float halfWidth = size;
        float halfHeight = size * verticalStretch;
        float cos = Mth.m_14089_(rotation);
        float sin = Mth.m_14031_(rotation);

        Vector3f rotatedRight = new Vector3f(
                right.x() * cos + up.x() * sin,
                right.y() * cos + up.y() * sin,
                right.z() * cos + up.z() * sin
        );
        Vector3f rotatedUp = new Vector3f(
                up.x() * cos - right.x() * sin,
                up.y() * cos - right.y() * sin,
                up.z() * cos - right.z() * sin
        );
        rotatedRight.mul(halfWidth);
        rotatedUp.mul(halfHeight);

        addTexturedVertex(buffer, matrix, x - rotatedRight.x() - rotatedUp.x(), y - rotatedRight.y() - rotatedUp.y(), z - rotatedRight.z() - rotatedUp.z(), 0.0F, 1.0F, r, g, b, a);
        addTexturedVertex(buffer, matrix, x + rotatedRight.x() - rotatedUp.x(), y + rotatedRight.y() - rotatedUp.y(), z + rotatedRight.z() - rotatedUp.z(), 1.0F, 1.0F, r, g, b, a);
        addTexturedVertex(buffer, matrix, x + rotatedRight.x() + rotatedUp.x(), y + rotatedRight.y() + rotatedUp.y(), z + rotatedRight.z() + rotatedUp.z(), 1.0F, 0.0F, r, g, b, a);
        addTexturedVertex(buffer, matrix, x - rotatedRight.x() + rotatedUp.x(), y - rotatedRight.y() + rotatedUp.y(), z - rotatedRight.z() + rotatedUp.z(), 0.0F, 0.0F, r, g, b, a);
    }

    /**
     * Position goes through the pose matrix first, then texture, colour and the vertex end; this
     * order has to match the format the buffer was begun with.
     */
    private static void addTexturedVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v, float r, float g, float b, float a) {
        buffer.m_252986_(matrix, x, y, z)
                .m_7421_(u, v)
                .m_85950_(r, g, b, a)
                .m_5752_();
    }

    /**
     * Mutable state of one puff: position, velocity, rotation and age change each tick, and
     * everything else is fixed at spawn.
     */
    private static final class SmokePuff {
        private double x;
        private double y;
        private double z;
        private double vx;
        private double vy;
        private double vz;
        private final float baseSize;
        private final int lifetime;
        private final float baseAlpha;
        private final float verticalStretch;
        private float rotation;
        private final float spin;
        private final boolean volcanicPlume;
        private int age;

        private SmokePuff(double x, double y, double z, double vx, double vy, double vz, float baseSize, int lifetime, float baseAlpha, float verticalStretch, float rotation, float spin, boolean volcanicPlume) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.baseSize = baseSize;
            this.lifetime = lifetime;
            this.baseAlpha = baseAlpha;
            this.verticalStretch = verticalStretch;
            this.rotation = rotation;
            this.spin = spin;
            this.volcanicPlume = volcanicPlume;
            this.age = 0;
        }

        /**
         * Vertical speed settles where drag and lift balance: 0.0035 / 0.08 is about 0.044 per
         * tick for normal smoke, and 0.0001 / 0.001 is 0.1 for plumes, whose horizontal drift also
         * decays far more slowly.
         */
        private void tick() {
            age++;
            x += vx;
            y += vy;
            z += vz;
            vx *= volcanicPlume ? 0.998D : 0.96D;
            vz *= volcanicPlume ? 0.998D : 0.96D;
            vy = volcanicPlume ? vy * 0.999D + 0.0001D : vy * 0.92D + 0.0035D;
            rotation += spin;
        }
    }
}
