/*
 * Sinks terrain in rounds. Each round picks some tracked base columns at random and queues them
 * nearest-origin first. Queued columns are carved down to FIXED_Y_LEVEL a few per tick, within a
 * budget claimed each tick. When spreading is on, the tracked set can also gain neighbours each
 * round. A round counts against ticksRemaining once its queue is drained, and on the final count
 * lava is poured over the base positions and the finish hook runs.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.RefWrapper;
import com.ixtaren.extremedisasters.utils.TimeTick;
import com.ixtaren.extremedisasters.utils.World223;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Base for disasters that progressively drop terrain columns into the ground. */
public abstract class DisasterGroundSink extends Disaster {

    /**
     * Floor of the sinking: columns are carved only while above it, origins below it cannot spawn,
     * and lava height is measured from it.
     */
    private static final int FIXED_Y_LEVEL = -59;

    @Override
    public String getCommandErrorReason() {
        return "Must be spawned at or above y=-59 with solid blocks nearby.";
    }

    @Override
    public Integer getFixedYLevel() {
        return null;
    }

    /**
     * Defaults read every round: the per-column chance of being queued for a drop, and the
     * per-column chance of adding one new neighbour.
     */
    protected double getColumnDropChance() { return 0.3; }
    protected double getColumnSpreadChance() { return 0.1; }

    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        // Origins below FIXED_Y_LEVEL are rejected before the base checks run; an origin exactly at
        // it passes this test.
        if (pos.m_123342_() < FIXED_Y_LEVEL) {
            return false;
        }
        return super.canSpawnHere(level, pos);
    }

    public abstract class OccurenceGroundSink extends Disaster.Occurence {

        private static final String TICKS_REMAINING = "ticksRemaining";
        private static final String BASE_BLOCK_POSES = "baseBlockPoses";
        private static final String BASE_BLOCK_POS = "baseBlockPos";
        protected final HashSet<BlockPos> baseBlockPositions = new HashSet<>();
        /**
         * Columns picked this round but not yet carved; while it holds anything, tick only drains
         * it and no new round starts.
         */
        protected final ArrayDeque<BlockPos> columnEditQueue = new ArrayDeque<>();
        /**
         * Counts rounds, not game ticks: it drops by one each time a round ends, so the real
         * duration depends on the per-tick column budget.
         */
        private int ticksRemaining = Random223.range(TimeTick.REALTIME_SECOND.ticks * 15, TimeTick.REALTIME_SECOND.ticks * 35);

        protected OccurenceGroundSink (Level world, BlockPos originPos) {
            super(world, originPos);
            baseBlockPositions.add(originPos);
        }

        protected OccurenceGroundSink (BlockPos originPos) {
            super(originPos);
            baseBlockPositions.add(originPos);
        }


        @Override
        protected boolean isFinished() {
            return ticksRemaining == 0;
        }

        protected boolean isSpreader() {
            return true;
        }

        @Override
        protected void tick() {
            if (!this.columnEditQueue.isEmpty()) {
                // The limit comes from Disaster.claimColumnBudget; if it is zero nothing is carved
                // this tick and the queue waits.
                int limit = Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
                int edited = 0;

                while (edited < limit && !this.columnEditQueue.isEmpty()) {
                    BlockPos pos = this.columnEditQueue.poll();
                    processColumn(pos);
                    edited++;
                }

                if (this.columnEditQueue.isEmpty()) {
                    completeQueuedStep();
                }
                return;
            }

            // New positions are held apart and added after the loop because the set cannot change
            // while it is being iterated.
            ArrayList<BlockPos> newPositions = new ArrayList<>();
            ArrayList<BlockPos> queuedPositions = new ArrayList<>();

            for (BlockPos pos : this.baseBlockPositions) {
                // Each base position is rolled on its own, so with 10 positions at 0.3 about 3 are
                // queued on average, and possibly none.
                if (Random223.chance(columnDropChance())) {
                    queuedPositions.add(pos);
                }

                if (isSpreader() && Random223.chance(getColumnSpreadChance())) {
                    BlockPos[] adjacent = World223.adjacentBlockPoses2DRot8(pos);
                    // The helper is asked for a new neighbour only when at least one neighbour
                    // from adjacentBlockPoses2DRot8 is not yet tracked.
                    if (!this.baseBlockPositions.containsAll(Arrays.asList(adjacent))) {
                        newPositions.add(World223.adjacentBlockPosNotInCollection(pos, this.baseBlockPositions));
                    }
                }
            }

            this.baseBlockPositions.addAll(newPositions);
            // Columns nearest the origin collapse first
            queuedPositions.sort(Comparator
                    .comparingLong((BlockPos pos) -> horizontalDistanceSquared(this.originPos, pos))
                    .thenComparingInt(Vec3i::m_123341_)
                    .thenComparingInt(Vec3i::m_123343_));
            // The sort above breaks distance ties by x then z, so order does not depend on set
            // iteration; offsets (1,0) and (0,1) both have distance 1 and (0,1) goes first.
            this.columnEditQueue.addAll(queuedPositions);

            // A round that queued nothing still counts.
            if (this.columnEditQueue.isEmpty()) {
                completeQueuedStep();
            }
        }

        /**
         * Long arithmetic keeps large coordinates from overflowing; ordering needs no square root.
         */
        private static long horizontalDistanceSquared(BlockPos center, BlockPos pos) {
            long dx = (long) pos.m_123341_() - center.m_123341_();
            long dz = (long) pos.m_123343_() - center.m_123343_();
            return dx * dx + dz * dz;
        }

        /**
         * Ends a round; lava and the finish hook fire only on the decrement that reaches zero.
         */
        private void completeQueuedStep() {
            ticksRemaining -= 1;
            if (ticksRemaining == 0) {
                spreadLavaOnFinish();
                onSinkholeFinished();
            }
        }

        protected void onSinkholeFinished() {
        }

        protected double columnDropChance() {
            return getColumnDropChance();
        }

        protected void processColumn(BlockPos pos) {
            final RefWrapper<BlockState> AIR = new RefWrapper<>(Blocks.f_50016_.m_49966_());
            final RefWrapper<ArrayList<ItemStack>> EMPTY_LIST = new RefWrapper<>(new ArrayList<>());

            // Walks down from the topmost motion-blocking block, calling moveColumn at each height
            // above FIXED_Y_LEVEL; a top at y=64 gives 123 calls, y=64 down to y=-58.
            BlockPos highestPos = this.world.m_5452_(Heightmap.Types.MOTION_BLOCKING, pos);

            // If the start is already not above FIXED_Y_LEVEL, moveColumn is never called for this
            // column.
            while (highestPos.m_123342_() > FIXED_Y_LEVEL) {
                World223.moveColumn(this.world, highestPos,
                        AIR,
                        EMPTY_LIST);
                highestPos = highestPos.m_7495_();
            }
        }

        protected void spreadLavaOnFinish() {
            // The lava stands this high above the floor the columns sink to, FIXED_Y_LEVEL, under
            // every base position. range(30, 35) minus 5 gives roughly 25 to 30.
            int lavaHeight = Random223.range(30, 35) -5;

            if (lavaHeight < 5) {
                return;
            }

            for (BlockPos pos : this.baseBlockPositions) {
                // Each base column is probed at one height, e.g. -59 + 27 = -32, and skipped if
                // that block is not air.
                BlockPos airPos = pos.m_175288_(FIXED_Y_LEVEL + lavaHeight);
                if (this.world.m_8055_(airPos).m_60795_()) {
                    spreadLavaInAir(airPos);
                }
            }
        }

        /**
         * BFS from {@code startPos}: place lava on tiles fully surrounded by loaded chunks,
         * expand through any loaded air, stop at chunk boundaries or non-air neighbours.
         */
        protected void spreadLavaInAir(BlockPos startPos) {
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            HashSet<BlockPos> visited = new HashSet<>();
            queue.add(startPos);
            visited.add(startPos);

            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();

                // Lava needs all six face neighbours loaded, but the search still passes through
                // positions that fail this test.
                boolean fullyLoaded = true;
                for (Direction dir : Direction.values()) {
                    if (!this.world.m_46749_(pos.m_121945_(dir))) {
                        fullyLoaded = false;
                        break;
                    }
                }

                if (fullyLoaded) {
                    this.world.m_7731_(pos, Blocks.f_49991_.m_49966_(), 2);
                }

                // Only loaded air neighbours not yet visited are queued, so each position is
                // handled once and the search stops at solid or unloaded ground.
                for (BlockPos neighbour : World223.adjacentBlockPoses2DRot8(pos)) {
                    if (!visited.contains(neighbour) && this.world.m_46749_(neighbour) && this.world.m_8055_(neighbour).m_60795_()) {
                        visited.add(neighbour);
                        queue.add(neighbour);
                    }
                }
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            // Base positions are stored as compounds holding one packed long each; the queue is a
            // long array in its current order, so a loaded occurrence resumes carving in the same
            // order.
            CompoundTag serialized = new CompoundTag();

            serialized.m_128405_(TICKS_REMAINING, this.ticksRemaining);

            ListTag posesList = new ListTag();
            for (BlockPos pos : this.baseBlockPositions) {
                CompoundTag posTag = new CompoundTag();
                posTag.m_128356_(BASE_BLOCK_POS, pos.m_121878_());
                posesList.add(posTag);
            }

            serialized.m_128365_(BASE_BLOCK_POSES, posesList);

            long[] queued = new long[this.columnEditQueue.size()];
            int qi = 0;
            for (BlockPos pos : this.columnEditQueue) {
                queued[qi++] = pos.m_121878_();
            }
            serialized.m_128388_("columnEditQueue", queued);

            return serialized;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            // A tag without the counter reads as 0, which makes isFinished true at once.
            this.ticksRemaining = nbt.m_128451_(TICKS_REMAINING);

            // Clearing first makes loading replace the origin added by the constructor instead of
            // merging with it.
            this.columnEditQueue.clear();
            for (long packed : nbt.m_128467_("columnEditQueue")) {
                this.columnEditQueue.add(BlockPos.m_122022_(packed));
            }

            this.baseBlockPositions.clear();
            // Type id 10 asks for a list of compound tags, matching what serializeNBT writes.
            ListTag posesList = nbt.m_128437_(BASE_BLOCK_POSES, 10);
            for (int i = 0; i < posesList.size(); i++) {
                CompoundTag posTag = posesList.m_128728_(i);
                this.baseBlockPositions.add(BlockPos.m_122022_(posTag.m_128454_(BASE_BLOCK_POS)));
            }
        }
    }
}
