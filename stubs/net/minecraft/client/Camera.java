// Stand-in for Minecraft's net.minecraft.client.Camera (the game is not served here): where the view is (the
// entity's eyes) and which way it faces.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();

    /**
     * setup: at the entity's eyes (1.62 above the feet of a player, 85% of the height for others), facing yaw 0 and
     * pitch 0 (south, level), as the entities here carry no head rotation.
     */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        double eyes = entity instanceof Player ? 1.62D : (entity.m_20191_().f_82292_ - entity.m_20191_().f_82289_) * 0.85D;
        position = new Vec3(entity.m_20185_(), entity.m_20186_() + eyes, entity.m_20189_());
        rotation.rotationYXZ((float) Math.PI, 0.0F, 0.0F);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
