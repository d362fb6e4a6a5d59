package com.ixtaren.extremedisasters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class Disaster {
	public static final HashSet<Disaster> DISASTERS = new HashSet<>();

	/**
	 * Matches on toString and returns null when nothing matches. Names must be distinct, because
	 * set order decides which of two equal names is returned.
	 */
	public static Disaster getDisaster(String string) {
		for (Disaster disaster : DISASTERS) {
			if (disaster.toString().equals(string))
				return disaster;
		}

		return null;
	}
	
	static {	// add disasters to registry set
		DISASTERS.add(Disasters.SINKHOLE);
		DISASTERS.add(Disasters.EARTHQUAKE);
		DISASTERS.add(Disasters.VOLCANO);
		DISASTERS.add(Disasters.VOLCANIC_BOMB);
		DISASTERS.add(DisasterVolcano.TREMOR_DISASTER);
		DISASTERS.add(Disasters.METEOR);
		DISASTERS.add(Disasters.FAULT_LINE);
		DISASTERS.add(Disasters.CONVERGENT_FAULT);
		DISASTERS.add(Disasters.DIVERGENT_FAULT);

		DISASTERS.add(Apocalypses.NONE);
		DISASTERS.add(Apocalypses.SOLAR_APOCALYPSE);
		DISASTERS.add(Apocalypses.FLOOD_WATER_APOCALYPSE);
		DISASTERS.add(Apocalypses.FLOOD_LAVA_APOCALYPSE);
		DISASTERS.add(Apocalypses.SNOW_APOCALYPSE);
	}

	public abstract Occurence getNewOccurenceInstance(Level world, BlockPos originPos);
	public abstract Occurence getNewOccurenceInstance(BlockPos originPos);
	public abstract ResourceKey<Level> getDimensionKey();
	public abstract Integer getDefaultTicksBetweenSpawns();
	public String getCommandErrorReason() { return ""; }

	// If non-null, random spawns of this disaster use this fixed Y level instead of
	// the terrain surface.
	public Integer getFixedYLevel() { return null; }

	public abstract String toString();

	/**
	 * Checks whether this disaster can spawn at the given location
	 * @param world world
	 * @param blockPos location to check
	 * @return true if no occurence of this disaster exists at the given location
	 */
	public boolean canSpawnHere(Level world, BlockPos blockPos) {
		// Only an exact origin match blocks spawning, so an occurence one block away does not. A
		// disaster with no entry in the map can always spawn.
		DisasterWorldData worldData = DisasterWorldData.get(world);
		HashMap<Disaster, HashSet<Occurence>> occurenceMap = worldData.getOccurenceMap();
		if (occurenceMap.containsKey(this)) {
			for (Occurence occurence : occurenceMap.get(this)) {
				if (occurence.getOriginPos().equals(blockPos))
					return false;
			}
		}

		return true;
	}

	/**
	 * @return true if this disaster is global
	 */
	public boolean isGlobal() { return false; }

	/**
	 * This is an inner class, so getDimensionKey is that of the owning disaster. Both the
	 * constructor and setWorld reject a world of any other dimension.
	 */
	public abstract class Occurence {	
		protected final BlockPos originPos;
		protected Level world;
		protected Occurence(Level world, BlockPos originPos) {
			if (!world.m_46472_().equals(getDimensionKey())) {
				throw new IllegalArgumentException("Occurence world must be of dimension " + getDimensionKey());
			}
			
			this.world = world;
			this.originPos = originPos;
		}

		/**
		 * Leaves world null until setWorld is called.
		 */
		protected Occurence(BlockPos originPos) {
			this.originPos = originPos;
		}
		
		void setWorld(Level world) {
			if (!world.m_46472_().equals(getDimensionKey())) {
				throw new IllegalArgumentException("Occurence world must be of dimension " + getDimensionKey());
			}
			this.world = world;
		}

		public abstract String getDisasterName();

		/**
		 * One-line status of this occurence. Null means this disaster has no status.
		 */
		public String getStatusInfo() { return null; }

		// ---- disaster map overlay ----

		/** Radius in blocks of this occurence on the disaster map. */
		public int getMapRadius() { return 24; }

		/** Width used for width-sized map markers; 0 for disasters without a width. */
		public int getMapWidth() { return 0; }

		/** Fault side of the disaster map marker; 0 by default. */
		public int getMapFaultSide() { return 0; }

		/** Waypoints of the disaster map boundary; empty by default. */
		public List<int[]> getMapWaypoints() { return List.of(); }

		/** Label of this occurence on the disaster map; defaults to the disaster name. */
		public String getMapLabel() { return getDisasterName(); }

		/** Draw on the disaster map in every dimension, not just the one you're in. */
		public boolean isMapAlwaysVisible() { return false; }

		protected abstract boolean isFinished();
		public BlockPos getOriginPos() { return this.originPos; }
		protected abstract void tick();
		protected void onFinish() {}

		public abstract CompoundTag serializeNBT();
		public abstract void deserializeNBT(CompoundTag nbt);
	}

	/**
	 * Both budgets are static, shared by every occurence, and reset at the start of each
	 * tickOccurences call. A claim only counts against the call in progress. The column budget is
	 * the combined maxColumnsPerTick cap, where 0 means no cap.
	 */
	private static int columnBudgetRemaining = 0;
	private static int unloadedChunkLoadsRemaining = 0;
	// Rotates which active occurence ticks first, so the shared budget is not always
	// used up by the same occurences.
	private static int occurrenceRoundRobinCursor = 0;
	// Grants up to the wanted number of columns from this tick's shared budget.
	public static int claimColumnBudget(int wanted) {
		// A non-positive request takes nothing. Otherwise the grant is capped: with 100 left,
		// asking for 150 grants 100 and leaves 0.
		if (wanted <= 0)
			return 0;
		if (columnBudgetRemaining <= 0)
			return 0;
		int granted = Math.min(wanted, columnBudgetRemaining);
		columnBudgetRemaining -= granted;
		return granted;
	}

	// Claims one of this tick's allowed unloaded chunk loads.
	public static boolean claimUnloadedChunkLoad() {
		if (unloadedChunkLoadsRemaining <= 0)
			return false;
		unloadedChunkLoadsRemaining--;
		return true;
	}
	
	public static void tickOccurences(Level world) {		
		columnBudgetRemaining = ConfigManager.MAX_COLUMNS_PER_TICK > 0 ? ConfigManager.MAX_COLUMNS_PER_TICK : Integer.MAX_VALUE;
		// One unloaded chunk load is allowed every fifth game tick.
		unloadedChunkLoadsRemaining = world.m_46467_() % 5L == 0L ? 1 : 0;
		DisasterWorldData worldData = DisasterWorldData.get(world);
		HashMap<Disaster, HashSet<Occurence>> occurenceMap = worldData.getOccurenceMap();

		// Occurences are ticked from a copy, so ones added to the map during a tick do not run
		// until the next call.
		ArrayList<Occurence> active = new ArrayList<>();
		for (HashSet<Occurence> occurences : occurenceMap.values()) {
			active.addAll(occurences);
		}

		ArrayList<Occurence> finishedOccurences = new ArrayList<>();
		if (!active.isEmpty()) {
			// floorMod keeps the start non-negative after the cursor overflows. With 3 active and
			// cursor 4, the order is 1, 2, 0.
			int start = Math.floorMod(occurrenceRoundRobinCursor++, active.size());
			for (int i = 0; i < active.size(); i++) {
				Occurence occurence = active.get((start + i) % active.size());
				occurence.tick();
				if (occurence.isFinished()) {
					occurence.onFinish();
					finishedOccurences.add(occurence);
				}
			}
		}

		// Finished occurences are removed only after all have ticked, and from every set, so none
		// is ticked again.
		for (HashSet<Occurence> occurences : occurenceMap.values()) {
			occurences.removeAll(finishedOccurences);
		}
		// Ticked occurences changed their state, so it is saved again.
		if (!active.isEmpty()) worldData.m_77762_();
	}
}
