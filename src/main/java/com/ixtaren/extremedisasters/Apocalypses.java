/*
 * Holds one shared instance of each apocalypse type as static constants.
 */
package com.ixtaren.extremedisasters;

/**
 * 
 * Instances of all apocalypse types.
 * 
 */
public class Apocalypses {
    public static final ApocalypseNone NONE = new ApocalypseNone();

    public static final ApocalypseSolar SOLAR_APOCALYPSE = new ApocalypseSolar();
    public static final ApocalypseFloodWater FLOOD_WATER_APOCALYPSE = new ApocalypseFloodWater();
    public static final ApocalypseFloodLava FLOOD_LAVA_APOCALYPSE = new ApocalypseFloodLava();
    /**
     * Snow occurrences created from this instance are bound to it and report its toString,
     * "SnowApocalypse", as their disaster name.
     */
    public static final ApocalypseSnow SNOW_APOCALYPSE = new ApocalypseSnow();
}
