// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game is not served here): the blocks the mods
// name, in code or in their config defaults, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block.Kind;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers a subset of the game's blocks as the class loads, each a plain block with one
 * collision kind and one map colour; the game registers every vanilla block with its full
 * settings, and bootstrap here only triggers that class loading.
 */
public final class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Kind.AIR, MapColor.NONE)).tag(BlockTags.f_278394_);
    public static final Block f_50069_ = solid("stone", MapColor.STONE);
    public static final Block f_50122_ = solid("granite", MapColor.DIRT);
    public static final Block f_50228_ = solid("diorite", MapColor.f_283811_);
    public static final Block f_50334_ = solid("andesite", MapColor.STONE);
    public static final Block f_50440_ = solid("grass_block", MapColor.GRASS);
    public static final Block f_50493_ = solid("dirt", MapColor.DIRT);
    public static final Block f_50546_ = solid("coarse_dirt", MapColor.DIRT);
    public static final Block f_50599_ = solid("podzol", MapColor.DIRT);
    public static final Block f_50652_ = solid("cobblestone", MapColor.STONE);
    public static final Block f_50752_ = solid("bedrock", MapColor.STONE);
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluids.f_76193_, MapColor.WATER)).tag(BlockTags.f_278394_);
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluids.f_76195_, MapColor.FIRE)).tag(BlockTags.f_278394_);
    public static final Block f_49992_ = solid("sand", MapColor.SAND);
    public static final Block f_49994_ = solid("gravel", MapColor.STONE);
    public static final Block f_49995_ = solid("gold_ore", MapColor.STONE);
    public static final Block f_49996_ = solid("iron_ore", MapColor.STONE);
    public static final Block f_49997_ = solid("coal_ore", MapColor.STONE);
    public static final Block f_50037_ = reg("seagrass", new Block(Kind.WATER_PLANT, MapColor.WATER)).tag(BlockTags.f_278394_);
    public static final Block f_50038_ = reg("tall_seagrass", new Block(Kind.WATER_PLANT, MapColor.WATER)).tag(BlockTags.f_278394_);
    public static final Block f_50062_ = solid("sandstone", MapColor.SAND);
    public static final Block f_50080_ = solid("obsidian", MapColor.f_283927_);
    public static final Block f_50083_ = reg("fire", new Block(Kind.PASSABLE, MapColor.FIRE)).tag(BlockTags.f_278394_);
    public static final Block f_50089_ = solid("diamond_ore", MapColor.STONE);
    public static final Block f_50125_ = reg("snow", new SnowLayerBlock()).tag(BlockTags.f_278394_);
    public static final Block f_50126_ = solid("ice", MapColor.ICE);
    public static final Block f_50127_ = solid("snow_block", MapColor.f_283811_);
    public static final Block f_50129_ = solid("clay", MapColor.CLAY);
    public static final Block f_50134_ = solid("netherrack", MapColor.NETHER);
    public static final Block f_50137_ = solid("basalt", MapColor.f_283927_);
    public static final Block f_50173_ = solid("redstone_ore", MapColor.STONE);
    public static final Block f_50352_ = solid("terracotta", MapColor.f_283750_);
    public static final Block f_50354_ = solid("packed_ice", MapColor.ICE);
    public static final Block f_50450_ = solid("magma_block", MapColor.NETHER);
    public static final Block f_50470_ = solid("smooth_stone", MapColor.STONE);
    public static final Block f_50471_ = solid("smooth_sandstone", MapColor.SAND);
    public static final Block f_50568_ = solid("blue_ice", MapColor.ICE);
    public static final Block f_50575_ = reg("kelp", new Block(Kind.WATER_PLANT, MapColor.WATER));
    public static final Block f_50576_ = reg("kelp_plant", new Block(Kind.WATER_PLANT, MapColor.WATER));
    public static final Block f_50628_ = reg("bubble_column", new Block(Kind.WATER_PLANT, MapColor.WATER)).tag(BlockTags.f_278394_);
    public static final Block f_152481_ = solid("dirt_path", MapColor.DIRT);

    static {
        for (String name : new String[]{"mossy_cobblestone", "tnt", "mycelium", "raw_iron_block", "frosted_ice"}) {
            // All five share the stone map colour, while the game gives all but mossy cobblestone
            // a colour of their own.
            solid(name, MapColor.STONE);
        }
        for (String color : new String[]{"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            // Every coloured terracotta gets the orange colour here, while the game gives each one
            // its own terracotta shade.
            solid(color + "_terracotta", MapColor.f_283750_);
        }
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry",
                "azalea", "flowering_azalea"}) {
            // Leaves get only the waterlogged property, while the game's leaves also carry
            // distance and persistent.
            reg(wood + "_leaves", new Block(Kind.SOLID, MapColor.PLANT, BlockStateProperties.f_61362_, false)).tag(BlockTags.LEAVES);
        }
        reg("grass", new Block(Kind.PASSABLE, MapColor.PLANT)).tag(BlockTags.f_278394_);
        reg("dandelion", new Block(Kind.PASSABLE, MapColor.PLANT)).tag(BlockTags.FLOWERS);
        reg("oak_sapling", new Block(Kind.PASSABLE, MapColor.PLANT)).tag(BlockTags.SAPLINGS);
    }

    private Blocks() {
    }

    /** Fills the block registry: the fields above register as the class loads. */
    public static void bootstrap() {
    }

    private static Block solid(String name, MapColor color) {
        return reg(name, new Block(Kind.SOLID, color));
    }

    private static Block reg(String name, Block block) {
        return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(name), block);
    }
}
