package com.ixtaren.extremedisasters;

/**
 * Parsed per-magnitude configuration for the earthquake disaster, read from five
 * comma-separated values: magnitude, chance, radius, duration in ticks and
 * falling blocks per tick.
 */
public record EarthquakeMagnitudeConfig(
        int magnitude,
        double chance,
        int radius,
        int durationTicks,
        int fallingBlocksPerTick
) {
    /**
     * Parses a config string of the form {@code "magnitude, chance, radius, durationTicks, fallingBlocks"}.
     * Returns {@code null} if the string is malformed or out of range.
     */
    public static EarthquakeMagnitudeConfig parse(String value) {
        try {
            // split drops trailing empty fields, so "1,2,3,4,5," still gives five parts.
            String[] p = value.split(",");
            if (p.length != 5) return null;
            int     magnitude  = Integer.parseInt(p[0].trim());
            double  chance     = Double.parseDouble(p[1].trim());
            int     radius     = Integer.parseInt(p[2].trim());
            int     duration   = Integer.parseInt(p[3].trim());
            int     blocks     = Integer.parseInt(p[4].trim());
            // For example, "3, 0.25, 16, 200, 4" parses. Magnitude must be 1 to 8, radius and
            // duration at least 1, and falling blocks at least 0.
            if (magnitude < 1 || magnitude > 8 || chance < 0.0
                    || radius < 1 || duration < 1 || blocks < 0
            ) return null;
            return new EarthquakeMagnitudeConfig(magnitude, chance, radius, duration, blocks);
        } catch (RuntimeException ignored) {
            // A null value or a non-numeric field ends here, so callers get null rather than an
            // exception.
            return null;
        }
    }
}
