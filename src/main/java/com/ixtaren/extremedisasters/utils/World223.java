/*
 * Block and world helpers for disasters: neighbour lists, random spawn points near a player or a
 * point that the disaster itself must accept, and routines that shift a vertical column or a
 * horizontal row of blocks by one cell. Each shift routine walks its cells in order with one
 * carried state. Each cell receives the carried state and hands its old state on, so blocks move
 * one step while bedrock is skipped and liquids get special handling. After the raw writes, the
 * routines report each touched cell, update neighbours and, on a server, move the entities in the
 * shifted range.
 */
package com.ixtaren.extremedisasters.utils;

import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.Disaster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FlowingFluid;

public class World223 {
    public static final int CHUNK_X_SIZE = 16;
    public static final int CHUNK_Y_SIZE = 256;
    public static final int CHUNK_Z_SIZE = 16;
    public static final double ACCELERATION_DUE_TO_GRAVITY = 0.4903325;
    /**
     * Returns the eight horizontal neighbours in order around the position, with diagonals built
     * from two single steps. It uses the same step methods that Direction223 assigns to NORTH,
     * EAST, SOUTH and WEST.
     */
    public static BlockPos[] adjacentBlockPoses2DRot8(BlockPos blockPos){
        return new BlockPos[]{
                blockPos.m_122012_(),
                blockPos.m_122012_().m_122029_(),
                blockPos.m_122029_(),
                blockPos.m_122019_().m_122029_(),
                blockPos.m_122019_(),
                blockPos.m_122019_().m_122024_(),
                blockPos.m_122024_(),
                blockPos.m_122012_().m_122024_()

        };
    }
    /**
     * Returns the four edge neighbours, in the same order around the position as
     * adjacentBlockPoses2DRot8.
     */
    public static BlockPos[] adjacentBlockPoses2DRot4(BlockPos blockPos){
        return new BlockPos[]{
                blockPos.m_122012_(),
                blockPos.m_122029_(),
                blockPos.m_122019_(),
                blockPos.m_122024_()

        };
    }
    /**
     * Returns null for a non-server level or an empty player list. Otherwise it picks one player
     * at random and searches around them within the disaster's configured distance limits.
     */
    public static BlockPos validDisasterSpawnPos(Disaster disaster,Level level){
        if (level instanceof ServerLevel world){
            List<ServerPlayer> playerEntities = world.m_6907_();
            if (playerEntities.isEmpty()) return null;
            ServerPlayer serverPlayerEntity = Random223.randomItem(playerEntities);
            if (serverPlayerEntity==null) return null;

            int minDist = ConfigManager.getSpawnDistMin(disaster);
            int maxDist = ConfigManager.getSpawnDistMax(disaster);
            return spawnPosNearPlayer(disaster, serverPlayerEntity, world, minDist, maxDist);
        }
        return null;
    }

    public static BlockPos spawnPosNearPoint(Disaster disaster, ServerLevel world, int originX, int originZ, int minDist, int maxDist) {
        // range is at least 1, so the drawn distance runs from minDist to minDist + range
        // inclusive. A minDist of 100 and maxDist of 300 give 100 to 300, while equal limits still
        // allow minDist + 1.
        int range = Math.max(1, maxDist - minDist);
        for (int i = 0; i < 8; i++) {
            double angle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
            int distance = minDist + Random223.RANDOM.nextInt(range + 1);
            // Offsets are truncated toward zero, so the point can land slightly inside the drawn
            // distance.
            int offsetX = (int)(Math.cos(angle) * distance);
            int offsetZ = (int)(Math.sin(angle) * distance);

            // The 64 is only a placeholder, replaced by the disaster's fixed Y or by the heightmap
            // surface height of that column.
            BlockPos dropPos = new BlockPos(originX + offsetX, 64, originZ + offsetZ);
            Integer fixedYLevel = disaster.getFixedYLevel();
            if (fixedYLevel != null) {
                dropPos = new BlockPos(dropPos.m_123341_(), fixedYLevel, dropPos.m_123343_());
            } else {
                dropPos = world.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, dropPos);
            }

            // The disaster has the final say; after eight rejected tries the method returns null.
            if (disaster.canSpawnHere(world, dropPos)) {
                return dropPos;
            }
        }
        return null;
    }

    /**
     * Runs the same search as spawnPosNearPoint, centred on the player's x and z.
     */
    public static BlockPos spawnPosNearPlayer(Disaster disaster, ServerPlayer player, ServerLevel world, int minDist, int maxDist) {
        int range = Math.max(1, maxDist - minDist);
        for (int i = 0; i < 8; i++) {
            double angle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
            int distance = minDist + Random223.RANDOM.nextInt(range + 1);
            int offsetX = (int)(Math.cos(angle) * distance);
            int offsetZ = (int)(Math.sin(angle) * distance);

            BlockPos dropPos = new BlockPos(player.m_146903_() + offsetX, 64, player.m_146907_() + offsetZ);
            Integer fixedYLevel = disaster.getFixedYLevel();
            if (fixedYLevel != null) {
                dropPos = new BlockPos(dropPos.m_123341_(), fixedYLevel, dropPos.m_123343_());
            } else {
                dropPos = world.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, dropPos);
            }

            if (disaster.canSpawnHere(world, dropPos)) {
                return dropPos;
            }
        }
        return null;
    }
    /**
     * Returns the first neighbour, in adjacentBlockPoses2DRot8 order, that the collection does not
     * contain. If all eight are present, it falls back to the first direction's neighbour anyway.
     */
    public static BlockPos adjacentBlockPosNotInCollection(BlockPos blockPos, Collection<BlockPos> collection){
        for (BlockPos neighbour:adjacentBlockPoses2DRot8(blockPos)){
            if (!collection.contains(neighbour))
                return neighbour;
        }
        return blockPos.m_122012_();
    }
    /**
     * x and z are drawn uniformly from the chunk's 16 by 16 columns, offset from its lowest block
     * coordinates.
     */
    public static BlockPos randomBlockPosFromChunkPos(ChunkPos chunkPos) {
        int x = chunkPos.m_45604_() + Random223.RANDOM.nextInt(CHUNK_X_SIZE); // Random X within the chunk
        int z = chunkPos.m_45605_() + Random223.RANDOM.nextInt(CHUNK_Z_SIZE); // Random Z within the chunk

        // Keep same chunk, Y is a fixed height
        return new BlockPos(x, 64, z);
    }

    /**
     * Puts the state held in carried at pos and hands back the state that was there.
     * Calling it along a line shifts blocks one step. Bedrock leaves both the block and the
     * carried state unchanged.
     */
    public static void moveColumn(Level level, BlockPos pos, RefWrapper<BlockState> carried, RefWrapper<ArrayList<ItemStack>> drops){
        BlockState currentState = level.m_8055_(pos);
        // drops is only given an empty list here and is never filled.
        if (drops != null && drops.object == null) {
            drops.object = new ArrayList<>();
        }
        if (currentState.m_60713_(Blocks.f_50752_)) return; // Bedrock: skip
        boolean isLiquid = !currentState.m_60819_().m_76178_();
        // Null or air in carried counts as nothing carried.
        boolean displaced = carried.object != null && !carried.object.m_60795_();
        // When something is carried, it overwrites the cell. When nothing is carried, a solid cell
        // becomes air, but a liquid cell stays in place while its source form is still carried on.
        if (displaced) {
            level.m_7731_(pos, carried.object, 50);
        } else if (!isLiquid) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 50);
        }
        // If replacing a liquid, store its source form so it doesn't flow next tick
        carried.object = isLiquid ? sourceFluidBlock(currentState) : currentState;
    }

    /**
     * Shifts the column at pos up by one block, from minY to one block above the current surface,
     * inserting the fill block at the bottom, and lifts the entities standing in the column.
     */
    public static void liftColumn(Level level, BlockPos pos, int minY, java.util.function.Supplier<BlockState> fillBlockSupplier) {
        // The range ends one above the surface height, capped at the level's upper limit, so the
        // topmost block can move up into open space.
        int surfaceY = level.m_5452_(Heightmap.Types.WORLD_SURFACE, pos).m_123342_();
        int topY = Math.min(surfaceY + 1, level.m_151558_());
        BlockState fillBlock = fillBlockSupplier.get();
        for (int y = minY; y < topY; y++) {
            BlockPos cp = pos.m_175288_(y);
            BlockState current = level.m_8055_(cp);
            // The carried state passes over bedrock to the next cell, so blocks above bedrock
            // still shift.
            if (current.m_60713_(Blocks.f_50752_)) continue; // Bedrock: skip
            boolean isLiq = !current.m_60819_().m_76178_() || current.m_60734_() instanceof LiquidBlock;
            // A liquid cell is only overwritten when a non-air state is carried; carrying air over
            // a liquid leaves the liquid.
            if (!isLiq || !fillBlock.m_60795_()) {
                level.m_7731_(cp, fillBlock, 48);
            }
            // Liquids are not carried upward
            fillBlock = isLiq ? Blocks.f_50016_.m_49966_() : current;
        }
        // After all the writes, reports each cell's final state so the whole column is announced
        // in its shifted form.
        for (int y = minY; y < topY; y++) {
            BlockPos cp = pos.m_175288_(y);
            BlockState s = level.m_8055_(cp);
            level.m_7260_(cp, s, s, 2);
        }
        BlockPos topPos = pos.m_175288_(topY - 1);
        // Updates the neighbours of the top cell, using the block now in it.
        level.m_6289_(topPos, level.m_8055_(topPos).m_60734_());
        if (level instanceof ServerLevel) {
            net.minecraft.world.phys.AABB liftBox = new net.minecraft.world.phys.AABB(
                    pos.m_123341_(), minY,    pos.m_123343_(),
                    pos.m_123341_() + 1,  topY, pos.m_123343_() + 1);
            // Entities in the one-block-wide column between minY and topY, except falling blocks,
            // are teleported up one block along with the ground.
            level.m_6443_(net.minecraft.world.entity.Entity.class, liftBox, e -> !(e instanceof FallingBlockEntity))
                    .forEach(e -> e.m_6021_(e.m_20185_(), e.m_20186_() + 1, e.m_20189_()));
        }
    }

    /**
     * Shifts the column at pos down by one block, from its current surface down to minY,
     * leaving air at the top. Liquids are carried down in their source form.
     */
    public static void sinkColumn(Level level, BlockPos pos, int minY) {
        // surfaceY is one below the heightmap position, and a column whose surface is at or below
        // minY is left alone.
        int surfaceY = level.m_5452_(Heightmap.Types.WORLD_SURFACE, pos).m_123342_() - 1;
        if (surfaceY <= minY) return;
        // The top cell receives air, and the state carried out of minY is never placed, so the
        // block at minY is lost.
        BlockState fillBlock = Blocks.f_50016_.m_49966_();
        for (int y = surfaceY; y >= minY; y--) {
            BlockPos cp = pos.m_175288_(y);
            BlockState current = level.m_8055_(cp);
            if (current.m_60713_(Blocks.f_50752_)) continue; // Bedrock: skip
            boolean isLiq = !current.m_60819_().m_76178_() || current.m_60734_() instanceof LiquidBlock;
            if (!isLiq || !fillBlock.m_60795_()) {
                level.m_7731_(cp, fillBlock, 48);
                // A placed liquid gets a fluid tick scheduled after that fluid's own delay, so it
                // starts updating in its new cell.
                if (!fillBlock.m_60819_().m_76178_()) {
                    net.minecraft.world.level.material.Fluid f = fillBlock.m_60819_().m_76152_();
                    level.m_186469_(cp, f, f.m_6718_(level));
                }
            }
            // Liquids are carried in source form, replacing any flowing level.
            fillBlock = isLiq ? sourceFluidBlock(current) : current;
        }
        for (int y = minY; y <= surfaceY; y++) {
            BlockPos cp = pos.m_175288_(y);
            BlockState s = level.m_8055_(cp);
            level.m_7260_(cp, s, s, 2);
        }
        BlockPos topPos = pos.m_175288_(surfaceY);
        level.m_6289_(topPos, level.m_8055_(topPos).m_60734_());
    }

    /**
     * Turns a flowing fluid into its still source form, or any other fluid into its default state,
     * and converts the result back to a block state.
     */
    private static net.minecraft.world.level.block.state.BlockState sourceFluidBlock(net.minecraft.world.level.block.state.BlockState state) {
        net.minecraft.world.level.material.FluidState fluid = state.m_60819_();
        net.minecraft.world.level.material.Fluid f = fluid.m_76152_();
        if (f instanceof FlowingFluid fl) return fl.m_76068_(false).m_76188_();
        return f.m_76145_().m_76188_();
    }

    /**
     * Pushes a horizontal row of blocks starting at fromPos, one step in direction, length blocks wide.
     * direction must be NORTH, SOUTH, EAST, or WEST (horizontal only).
     */
    public static void pushColumnHorizontal(Level level, BlockPos fromPos, Direction direction, int length,
                                            java.util.function.Supplier<BlockState> fillBlock) {
        // Vertical directions are rejected with an IllegalArgumentException.
        if (direction.m_122434_() == Direction.Axis.Y) {
            throw new IllegalArgumentException("pushColumnHorizontal requires a horizontal direction");
        }
        // The fill state enters the first cell, and each cell's old state is carried one step
        // further along the row.
        BlockState displaced = fillBlock.get();
        for (int i = 0; i < length; i++) {
            BlockPos cp = fromPos.m_5484_(direction, i);
            BlockState current = level.m_8055_(cp);
            if (current.m_60713_(Blocks.f_50752_)) continue; // Bedrock: skip
            boolean isLiq = !current.m_60819_().m_76178_() || current.m_60734_() instanceof LiquidBlock;
            // As in liftColumn, carried air does not overwrite a liquid, and a liquid is replaced
            // by air in the carry.
            if (!isLiq || !displaced.m_60795_()) {
                level.m_7731_(cp, displaced, 48);
            }
            displaced = isLiq ? Blocks.f_50016_.m_49966_() : current;
        }
        { // place the last displaced block at the far end of the row
            // The cell just past the row only receives the last carried block if that block is
            // non-air and the cell is air; otherwise the block is dropped. Example: length 3 going
            // east from x = 10 rewrites x 10 to 12 and may place x 12's old block at x 13.
            BlockPos cp = fromPos.m_5484_(direction, length);
            if (!displaced.m_60795_()) {
                BlockState top = level.m_8055_(cp);
                if (top.m_60795_()) {
                    level.m_7731_(cp, displaced, 48);
                }
            }
        }
        // Reports cells 0 to length inclusive: the row plus its end cell.
        for (int i = 0; i <= length; i++) {
            BlockPos cp = fromPos.m_5484_(direction, i);
            BlockState s = level.m_8055_(cp);
            level.m_7260_(cp, s, s, 2);
        }
        if (level instanceof ServerLevel) {
            BlockPos end = fromPos.m_5484_(direction, length);
            // A one-block-tall box at fromPos's height that spans the row and its end cell. It is
            // built with min and max so that directions with negative steps also work.
            net.minecraft.world.phys.AABB row = new net.minecraft.world.phys.AABB(
                    Math.min(fromPos.m_123341_(), end.m_123341_()), fromPos.m_123342_(), Math.min(fromPos.m_123343_(), end.m_123343_()),
                    Math.max(fromPos.m_123341_(), end.m_123341_()) + 1, fromPos.m_123342_() + 1, Math.max(fromPos.m_123343_(), end.m_123343_()) + 1);
            // The direction's x and z steps move each entity one block along the push.
            double dx = direction.m_122429_(), dz = direction.m_122431_();
            level.m_6443_(net.minecraft.world.entity.Entity.class, row, e -> !(e instanceof FallingBlockEntity))
                    .forEach(e -> e.m_6021_(e.m_20185_() + dx, e.m_20186_(), e.m_20189_() + dz));
        }
    }
}
