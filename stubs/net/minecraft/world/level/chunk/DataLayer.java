// Stand-in for Minecraft's net.minecraft.world.level.chunk.DataLayer (the game is not served here): a section's light.
package net.minecraft.world.level.chunk;

public class DataLayer {
}
