/*
 * Keeps the per-world disaster state that must outlast a restart: running occurrences grouped by
 * disaster, the wind manager's state, used fault-line boundary keys and volcano position and
 * radius records. get fetches or creates the instance through the server level's data storage with
 * load or create, and on its first call gives every loaded occurrence the level. m_7176_ writes
 * each part under its own key and loadData reads the same keys back, leaving a part at its default
 * when its key is absent. The mutators shown call m_77762_ so the change is saved; the live
 * occurrence map does not.
 */
package com.ixtaren.extremedisasters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class DisasterWorldData extends SavedData {

    /**
     * get passes this to m_164861_; a different value would find no stored data and fall back to
     * create.
     */
    private static final String IDENTIFIER = "extremenaturaldisasters_disasters";

    private final HashMap<Disaster, HashSet<Disaster.Occurence>> occurenceMap = new HashMap<>();

    private static final String OCCURENCES    = "occurences";
    private static final String DISASTER_NAME = "disasterName";
    private static final String ORIGIN_POS    = "originPos";
    private static final String OCCURENCE_DATA = "occurenceData";

    // Wind persistence — stores windManager.serializeNBT().
    private static final String WIND_MANAGER = "windManager";

    public final WindManager windManager = new WindManager();
    private static final String USED_FAULT_BOUNDARIES = "usedFaultBoundaries";
    private static final String VOLCANO_RECORDS_KEY   = "volcanoRecords";
    private static final String VR_POS    = "pos";
    private static final String VR_RADIUS = "radius";

    private final HashSet<Long> usedFaultLineBoundaries = new HashSet<>();
    /**
     * Each entry is {packed position, radius}, with the radius widened to long.
     */
    private final ArrayList<long[]> volcanoRecords = new ArrayList<>();

    /**
     * Set by get after the pass that gives loaded occurrences their level, so that pass runs once
     * per instance.
     */
    private boolean occurencesWorldSet = false;

    // ----------------------------------------------------------------
    // Factory / load
    // ----------------------------------------------------------------

    public static DisasterWorldData create() {
        return new DisasterWorldData();
    }

    public static DisasterWorldData load(CompoundTag tag) {
        DisasterWorldData data = new DisasterWorldData();
        data.loadData(tag);
        return data;
    }

    /**
     * Occurrences are rebuilt by disaster name: a name for which getDisaster returns null drops
     * that entry, otherwise the position-only instance is made and given its saved data. No level
     * is set here; get does that afterwards.
     */
    private void loadData(CompoundTag tag) {
        if (tag.m_128441_(WIND_MANAGER)) {
            windManager.deserializeNBT(tag.m_128469_(WIND_MANAGER));
        }
        if (tag.m_128441_(USED_FAULT_BOUNDARIES)) {
            for (long k : tag.m_128467_(USED_FAULT_BOUNDARIES))
                usedFaultLineBoundaries.add(k);
        }
        // Load volcano records
        if (tag.m_128441_(VOLCANO_RECORDS_KEY)) {
            // 10 is the NBT compound tag type, so only compound entries are read.
            ListTag vrList = tag.m_128437_(VOLCANO_RECORDS_KEY, 10);
            for (int i = 0; i < vrList.size(); i++) {
                CompoundTag vr = vrList.m_128728_(i);
                volcanoRecords.add(new long[]{vr.m_128454_(VR_POS), vr.m_128454_(VR_RADIUS)});
            }
        }
        if (tag.m_128441_(OCCURENCES)) {
            ListTag occurencesList = tag.m_128437_(OCCURENCES, 10);
            for (int i = 0; i < occurencesList.size(); i++) {
                CompoundTag occurenceTag = occurencesList.m_128728_(i);
                String disasterName = occurenceTag.m_128461_(DISASTER_NAME);
                Disaster disaster = Disaster.getDisaster(disasterName);
                if (disaster != null) {
                    // Unpacks the long that m_7176_ wrote with m_121878_.
                    BlockPos originPos = BlockPos.m_122022_(occurenceTag.m_128454_(ORIGIN_POS));
                    Disaster.Occurence occurence = disaster.getNewOccurenceInstance(originPos);
                    if (occurenceTag.m_128441_(OCCURENCE_DATA))
                        occurence.deserializeNBT(occurenceTag.m_128469_(OCCURENCE_DATA));
                    putOccurence(disaster, occurence);
                }
            }
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_(WIND_MANAGER, windManager.serializeNBT());
        long[] usedArr = new long[usedFaultLineBoundaries.size()];
        int ui = 0;
        // The order follows HashSet iteration and does not matter, since loadData puts the keys
        // back into a set.
        for (long k : usedFaultLineBoundaries) usedArr[ui++] = k;
        tag.m_128388_(USED_FAULT_BOUNDARIES, usedArr);
        // Save volcano records
        ListTag vrList = new ListTag();
        for (long[] rec : volcanoRecords) {
            CompoundTag vr = new CompoundTag();
            vr.m_128356_(VR_POS,    rec[0]);
            vr.m_128356_(VR_RADIUS, rec[1]);
            vrList.add(vr);
        }
        tag.m_128365_(VOLCANO_RECORDS_KEY, vrList);
        ListTag occurencesList = new ListTag();
        for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> entry : occurenceMap.entrySet()) {
            Disaster disaster = entry.getKey();
            for (Disaster.Occurence occurence : entry.getValue()) {
                CompoundTag occurenceTag = new CompoundTag();
                // Saved by the disaster's toString, the same string loadData passes to
                // Disaster.getDisaster.
                occurenceTag.m_128359_(DISASTER_NAME, disaster.toString());
                occurenceTag.m_128356_(ORIGIN_POS, occurence.getOriginPos().m_121878_());
                // Always written, though loadData still checks for it before deserializing.
                occurenceTag.m_128365_(OCCURENCE_DATA, occurence.serializeNBT());
                occurencesList.add(occurenceTag);
            }
        }
        tag.m_128365_(OCCURENCES, occurencesList);
        return tag;
    }

    // ----------------------------------------------------------------
    // Accessors
    // ----------------------------------------------------------------

    public HashMap<Disaster, HashSet<Disaster.Occurence>> getOccurenceMap() {
        // Returns the live map. Changes made through it do not call m_77762_; tickOccurences marks
        // the data dirty after ticking and removing occurences.
        return occurenceMap;
    }

    public boolean isFaultLineBoundaryUsed(long key) { return usedFaultLineBoundaries.contains(key); }

    public void markFaultLineBoundaryUsed(long key) {
        usedFaultLineBoundaries.add(key);
        m_77762_();
    }

    /** Returns all recorded volcano positions and their radii as {@code long[pos, radius]} pairs. */
    public List<long[]> getVolcanoRecords() { return volcanoRecords; }

    public void addVolcanoRecord(long posLong, int radius) {
        volcanoRecords.add(new long[]{posLong, radius});
        m_77762_();
    }

    /**
     * Returns the disaster data of the given server level. On first access,
     * sets the world reference on all loaded occurrences.
     */
    public static DisasterWorldData get(Level level) {
        // Only server levels carry this data; any other level reaches the exception below.
        if (level instanceof ServerLevel serverLevel) {
            DisasterWorldData data = serverLevel.m_8895_()
                    .m_164861_(DisasterWorldData::load, DisasterWorldData::create, IDENTIFIER);
            // Wire up world references on any freshly-loaded occurrences
            if (!data.occurencesWorldSet) {
                for (HashSet<Disaster.Occurence> set : data.occurenceMap.values()) {
                    // Occurrences created in loadData have no level until this pass.
                    for (Disaster.Occurence occ : set) occ.setWorld(level);
                }
                data.occurencesWorldSet = true;
            }
            return data;
        }
        throw new IllegalStateException("DisasterWorldData can only be accessed on the server");
    }

    // ----------------------------------------------------------------
    // Occurrence spawning
    // ----------------------------------------------------------------

    /** Spawn a new occurrence at the given position, persist it, and mark dirty. */
    public Disaster.Occurence spawnOccurence(Disaster disaster, Level level, BlockPos pos) {
        // Uses the level-aware constructor, then marks dirty so the new occurrence is written on
        // the next save.
        Disaster.Occurence occurrence = disaster.getNewOccurenceInstance(level, pos);
        putOccurence(disaster, occurrence);
        m_77762_();
        return occurrence;
    }

    /**
     * Persist an externally-created occurrence and mark dirty.
     */
    public Disaster.Occurence spawnOccurence(Disaster disaster, Disaster.Occurence occurrence) {
        putOccurence(disaster, occurrence);
        m_77762_();
        return occurrence;
    }

    private void putOccurence(Disaster disaster, Disaster.Occurence occ) {
        // An occurrence already in the disaster's set, as judged by its equals and hashCode, is
        // not added twice.
        occurenceMap.computeIfAbsent(disaster, k -> new HashSet<>()).add(occ);
    }
}
