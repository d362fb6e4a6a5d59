// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game is not served here): makes entities of a type.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.function.Function;

public class EntityType<T extends Entity> {
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new);
    private final Function<Level, T> factory;

    private EntityType(Function<Level, T> factory) {
        this.factory = factory;
    }

    /** create */
    public T m_20615_(Level level) {
        return factory.apply(level);
    }
}
