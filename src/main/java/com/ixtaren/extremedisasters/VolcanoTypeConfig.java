/*
 * Parses one comma-separated volcano type entry into a record, returning null instead of throwing
 * for any malformed or out-of-range value.
 */
package com.ixtaren.extremedisasters;

/**
 * Weighted config entry in format: type,chance,minBase,maxBase,minHeight,maxHeight.
 */
public record VolcanoTypeConfig(String name, double chance, int minWidth, int maxWidth, int minHeight, int maxHeight) {
    public static VolcanoTypeConfig parse(String value) {
        try {
            String[] p = value.split(",");
            // Exactly six fields are required, so an extra or missing comma rejects the whole
            // entry.
            if (p.length != 6) return null;
            String name = p[0].trim().toLowerCase();
            double chance = Double.parseDouble(p[1].trim());
            int minW = Integer.parseInt(p[2].trim());
            int maxW = Integer.parseInt(p[3].trim());
            int minH = Integer.parseInt(p[4].trim());
            int maxH = Integer.parseInt(p[5].trim());
            // Only small, normal or large are accepted after trimming and lowercasing; for example
            // "large,0.2,5,3,10,20" is rejected because maxW 3 is below minW 5.
            if (!(name.equals("small") || name.equals("normal") || name.equals("large")) || chance < 0.0 || minW < 1 || maxW < minW || minH < 1 || maxH < minH) {
                return null;
            }
            return new VolcanoTypeConfig(name, chance, minW, maxW, minH, maxH);
        } catch (RuntimeException ignored) {
            // Unparseable config values yield no entry.
            return null;
        }
    }
}
