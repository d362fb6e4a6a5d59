/*
 * Holds a set of block positions that each shape subclass fills in, passes every position with one
 * block state to a level, and saves or reloads the set as a list of tags under "poses". Subclasses
 * call these base methods first and then add or read their own keys on the same tag.
 */
package com.ixtaren.extremedisasters.utils.blockposshapes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockPosShape {
    private static final String POSES = "poses";
    private static final String POS = "pos";

    private Set<BlockPos> poses;

    public BlockPosShape() {
        this.poses = new HashSet<>();
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up in drawing and saving.
     */
    protected BlockPosShape(Set<BlockPos> poses) {
        this.poses = poses;
    }

    public Set<BlockPos> getPoses() {
        return this.poses;
    }

    public void drawShape(Level level, BlockState state) {
        for (BlockPos pos : this.poses) {
            level.m_7731_(pos, state, 3);
        }
    }

    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();

        ListTag list = new ListTag();
        for (BlockPos pos : this.poses) {
            CompoundTag posTag = new CompoundTag();
            posTag.m_128356_(POS, pos.m_121878_());
            list.add(posTag);
        }

        nbt.m_128365_(POSES, list);

        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        // Starts from a new empty set, so positions held before loading are replaced rather than
        // merged.
        this.poses = new HashSet<>();
        ListTag list = nbt.m_128437_(POSES, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag posTag = list.m_128728_(i);
            this.poses.add(BlockPos.m_122022_(posTag.m_128454_(POS)));
        }
    }
}
