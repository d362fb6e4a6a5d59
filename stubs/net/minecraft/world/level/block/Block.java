// Stand-in for Minecraft's net.minecraft.world.level.block.Block (the game is not served here): a block type with its
// properties, its shared states, its collision, fluid, map colour and tags.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Block {
    /** How a block stands in the world. */
    public enum Kind { AIR, SOLID, PASSABLE, WATER_PLANT }

    private final Kind kind;
    private final MapColor mapColor;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState defaultState;

    public Block(Kind kind, MapColor mapColor, Object... propertiesAndDefaults) {
        this.kind = kind;
        this.mapColor = mapColor;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = 0; i < propertiesAndDefaults.length; i += 2) {
            values.put((Property<?>) propertiesAndDefaults[i], (Comparable<?>) propertiesAndDefaults[i + 1]);
        }
        this.defaultState = state(values);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    private BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    public BlockState stateWith(Map<Property<?>, Comparable<?>> values, Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return state(changed);
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean hasBlockEntity() {
        return false;
    }

    public boolean collides(BlockState state) {
        // Only SOLID blocks collide, whatever their state, unlike the game, where collision
        // follows each state's own shape.
        return kind == Kind.SOLID;
    }

    public FluidState fluidState(BlockState state) {
        if (kind == Kind.WATER_PLANT || (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_)
                && state.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_))) {
            return Fluids.f_76193_.m_76145_();
        }
        return Fluids.f_76191_.m_76145_();
    }

    public int flammability() {
        // Only PLANT-coloured blocks burn here, always at 60; the game instead gives particular
        // blocks their own values in the fire block's table.
        return mapColor == MapColor.PLANT ? 60 : 0;
    }

    public MapColor mapColor() {
        return mapColor;
    }

    public Block tag(TagKey<Block> tag) {
        tags.add(tag);
        return this;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256975_.m_7981_(this));
    }
}
