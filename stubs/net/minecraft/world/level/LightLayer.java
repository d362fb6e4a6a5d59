// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (the game is not served here).
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
