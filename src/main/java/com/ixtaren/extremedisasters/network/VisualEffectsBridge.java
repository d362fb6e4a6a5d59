/*
 * Sends smoke and trail particles from the server to every player in a level, choosing for each
 * player between a mod network message and plain vanilla particles. For smoke, each player first
 * gets a distance-based level of detail from getLodForPlayer, which thins the count and widens the
 * spread the farther they stand from the source. Players accepted by ModNetworking.canSendTo get a
 * VolcanicSmokeMessage or the custom particle. All others get vanilla particles sent only to them
 * through sendVanillaSmoke.
 */
package com.ixtaren.extremedisasters.network;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class VisualEffectsBridge {
    private VisualEffectsBridge() {
    }

    /**
     * Defaults to large smoke that is not a volcanic plume.
     */
    public static void sendVolcanicSmoke(ServerLevel level, double x, double y, double z, int count, double spread, double upwardSpeed) {
        sendVolcanicSmoke(level, x, y, z, count, spread, upwardSpeed, false);
    }

    /**
     * Defaults to a non-plume effect.
     */
    public static void sendVolcanicSmoke(ServerLevel level, double x, double y, double z, int count, double spread, double upwardSpeed, boolean smallSmoke) {
        sendVolcanicSmoke(level, x, y, z, count, spread, upwardSpeed, smallSmoke, false);
    }

    /**
     * Builds a separate message per player because count and spread depend on that player's
     * distance.
     */
    public static void sendVolcanicSmoke(ServerLevel level, double x, double y, double z, int count, double spread, double upwardSpeed, boolean smallSmoke, boolean volcanicPlume) {
        for (ServerPlayer player : level.m_6907_()) {
            LodSmoke lodSmoke = getLodForPlayer(player, x, y, z, count, spread, upwardSpeed, volcanicPlume);
            if (ModNetworking.canSendTo(player)) {
                // Both flags ride in the signs of count and spread: a negative count marks a plume
                // and a negative spread marks small smoke. This is unambiguous because
                // getLodForPlayer keeps count at least 1 and spread at least 0.05, so neither is
                // ever zero.
                int encodedCount = volcanicPlume ? -lodSmoke.count() : lodSmoke.count();
                VolcanicSmokeMessage payload = new VolcanicSmokeMessage(
                        x,
                        y,
                        z,
                        encodedCount,
                        smallSmoke ? -Math.abs(lodSmoke.spread()) : Math.abs(lodSmoke.spread()),
                        lodSmoke.upwardSpeed()
                );
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
            } else {
                // The vanilla fallback uses the same thinned values but drops the smallSmoke and
                // plume flags.
                sendVanillaSmoke(level, player, x, y, z, lodSmoke.count(), lodSmoke.spread(), lodSmoke.upwardSpeed());
            }
        }
    }

    /**
     * Trail effects skip level-of-detail scaling: mod clients get the custom particle with a 0.15
     * spread and 0.01 speed, while other clients get vanilla smoke with a 0.22 spread and 0.035
     * upward speed.
     */
    public static void sendTrailParticles(ServerLevel level, net.minecraft.core.particles.ParticleOptions customParticle, double x, double y, double z, int count) {
        for (ServerPlayer player : level.m_6907_()) {
            if (ModNetworking.canSendTo(player)) {
                level.m_8624_(
                        player,
                        customParticle,
                        true,
                        x,
                        y,
                        z,
                        count,
                        0.15,
                        0.15,
                        0.15,
                        0.01
                );
            } else {
                sendVanillaSmoke(level, player, x, y, z, count, 0.22, 0.035);
            }
        }
    }

    private static void sendVanillaSmoke(ServerLevel level, ServerPlayer player, double x, double y, double z, int count, double spread, double upwardSpeed) {
        // Always emits at least one particle, even for a zero or negative count, and each is sent
        // separately so it gets its own position and motion.
        for (int i = 0; i < Math.max(1, count); i++) {
            double px = x + (level.f_46441_.m_188583_() * spread);
            // Vertical jitter is 35% of the horizontal spread, so the cloud stays flatter than it
            // is wide.
            double py = y + (level.f_46441_.m_188583_() * spread * 0.35);
            double pz = z + (level.f_46441_.m_188583_() * spread);
            double vx = level.f_46441_.m_188583_() * 0.003;
            double vz = level.f_46441_.m_188583_() * 0.003;
            // Upward speed is floored at 0.015 and then scaled by a random factor of 0.85 plus up
            // to 0.30.
            double vy = Math.max(0.015, upwardSpeed) * (0.85 + level.f_46441_.m_188500_() * 0.30);

            // A count of zero makes vanilla treat vx, vy and vz as the particle's motion instead
            // of a spread, scaled by the final 1.0.
            level.m_8624_(
                    player,
                    ParticleTypes.f_123777_,
                    true,
                    px,
                    py,
                    pz,
                    0,
                    vx,
                    vy,
                    vz,
                    1.0
            );
        }
    }

    /**
     * Picks scale factors from the squared distance, so each threshold is a block distance squared
     * (65,536 is 256 squared). Plume values thin less and widen much less than ordinary smoke.
     * Example: a player 600 blocks away gives 360,000, which is above 262,144, so a 40-particle
     * non-plume effect with spread 2.0 becomes 18 particles at spread 3.1, while a plume becomes
     * 15 particles at spread 2.36.
     */
    private static LodSmoke getLodForPlayer(ServerPlayer player, double x, double y, double z, int baseCount, double baseSpread, double baseUpwardSpeed, boolean volcanicPlume) {
        double distanceSq = player.m_20275_(x, y, z);

        double countScale;
        double spreadScale;

        if (distanceSq > 16_777_216.0) { // > 4096 blocks
            countScale = volcanicPlume ? 0.10 : 0.12;
            spreadScale = volcanicPlume ? 1.55 : 2.8;
        } else if (distanceSq > 4_194_304.0) { // > 2048 blocks
            countScale = volcanicPlume ? 0.14 : 0.18;
            spreadScale = volcanicPlume ? 1.40 : 2.3;
        } else if (distanceSq > 1_048_576.0) { // > 1024 blocks
            countScale = volcanicPlume ? 0.22 : 0.28;
            spreadScale = volcanicPlume ? 1.28 : 1.9;
        } else if (distanceSq > 262_144.0) { // > 512 blocks
            countScale = volcanicPlume ? 0.38 : 0.45;
            spreadScale = volcanicPlume ? 1.18 : 1.55;
        } else if (distanceSq > 65_536.0) { // > 256 blocks
            countScale = volcanicPlume ? 0.58 : 0.65;
            spreadScale = volcanicPlume ? 1.10 : 1.3;
        } else {
            countScale = 1.0;
            spreadScale = 1.0;
        }

        // Count is floored at 1 both before and after scaling so distant players still see
        // something, and spread is floored at 0.05; upward speed passes through unscaled.
        int lodCount = Math.max(1, (int) Math.round(Math.max(1, baseCount) * countScale));
        double lodSpread = Math.max(0.05, baseSpread * spreadScale);
        return new LodSmoke(lodCount, lodSpread, baseUpwardSpeed);
    }

    private record LodSmoke(int count, double spread, double upwardSpeed) {
    }
}
