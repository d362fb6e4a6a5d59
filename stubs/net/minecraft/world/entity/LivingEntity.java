// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game is not served here): health, effects and
// the item in the main hand.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.HashMap;
import java.util.Map;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private float health = 20.0F;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health just drops by the amount, floored at zero, with no armour, invulnerability or
        // death, and true is always returned, unlike the game.
        health = Math.max(0.0F, health - amount);
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(e -> !e.tick());
        if (m_20094_() > 0 && m_20094_() % 20 == 0) {
            m_6469_(level.m_269111_().m_269549_(), 1.0F);
        }
    }
}
