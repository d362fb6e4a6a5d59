// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (the game is not served here).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
