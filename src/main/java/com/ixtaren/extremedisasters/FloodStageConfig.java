package com.ixtaren.extremedisasters;

/**
 * Parsed representation of one "target_height,duration_ticks" string.
 *
 *   floodHeight   — the water surface Y target for this stage
 *   durationTicks — ticks for this stage
 */
public class FloodStageConfig {
    /**
     * No range checks are made here; negative or zero heights and durations pass through as given.
     */
    public final int floodHeight;   // water surface Y (absolute world Y)
    public final int durationTicks; // ticks for this stage

    private FloodStageConfig(int floodHeight, int durationTicks) {
        this.floodHeight   = floodHeight;
        this.durationTicks = durationTicks;
    }

    /**
     * Parse a CSV string of the form "floodHeight,durationTicks".
     * Returns {@code null} on malformed input so the caller can skip the entry safely.
     *
     * @param csv raw CSV string from the config StringList
     */
    public static FloodStageConfig parse(String csv) {
        if (csv == null) return null;
        // A limit of 2 keeps any further commas inside the second part, so "64,200,5" fails to
        // parse and returns null instead of dropping the extra field.
        String[] parts = csv.split(",", 2);
        if (parts.length != 2) return null;
        try {
            int h = Integer.parseInt(parts[0].trim());
            int d = Integer.parseInt(parts[1].trim());
            return new FloodStageConfig(h, d);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
