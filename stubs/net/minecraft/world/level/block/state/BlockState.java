// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the game is not served here): a block
// with values for its properties; states are shared, one per combination of values.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.Map;
import java.util.TreeMap;

/**
 * Answers each query from its block alone. Collision is a full cube or nothing, while the game
 * uses shapes that differ per block, such as partial snow layers. The level and position passed to
 * the shape, map colour and flammability queries are ignored.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    /** isAir */
    public boolean m_60795_() {
        return block.isAir();
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return block.hasBlockEntity();
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return block.fluidState(this);
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.collides(this) ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    /** blocksMotion */
    public boolean m_280555_() {
        return block.collides(this);
    }

    /** getMapColor */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return block.mapColor();
    }

    /** Forge's getFlammability */
    public int getFlammability(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        return block.flammability();
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        return block.stateWith(values, property, value);
    }

    public Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return "Block{" + block + "}";
        }
        Map<String, Comparable<?>> shown = new TreeMap<>();
        values.forEach((p, v) -> shown.put(p.m_61708_(), v));
        return "Block{" + block + "}" + shown;
    }
}
