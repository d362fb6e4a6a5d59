// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game is not served here): a named cause.
package net.minecraft.world.damagesource;

public record DamageSource(String msgId) {
}
