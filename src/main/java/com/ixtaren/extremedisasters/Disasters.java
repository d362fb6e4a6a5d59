/*
 * Creates one shared instance of each of eight disaster types as static constants, built when this
 * class is first initialised, so callers refer to the same object every time.
 */
package com.ixtaren.extremedisasters;

public class Disasters {
    public static final DisasterSinkhole SINKHOLE                 = new DisasterSinkhole();
    public static final DisasterEarthquake EARTHQUAKE             = new DisasterEarthquake();
    public static final DisasterVolcano VOLCANO                   = new DisasterVolcano();
    public static final DisasterVolcanicBomb VOLCANIC_BOMB        = new DisasterVolcanicBomb();
    public static final DisasterMeteor METEOR                     = new DisasterMeteor();
    public static final DisasterFaultLine FAULT_LINE              = new DisasterFaultLine();
    public static final DisasterConvergentFault CONVERGENT_FAULT  = new DisasterConvergentFault();
    public static final DisasterDivergentFault DIVERGENT_FAULT    = new DisasterDivergentFault();

}
