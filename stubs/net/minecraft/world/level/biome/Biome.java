// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (the game is not served here): a biome, known by its
// id in the biome registry.
package net.minecraft.world.level.biome;

public class Biome {
}
