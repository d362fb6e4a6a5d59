package com.ixtaren.extremedisasters.utils;

import net.minecraft.core.BlockPos;

public class Parsing223 {
    /**
     * Formats a position for chat, e.g. " at (12, 64, -30)".
     * */
    public static String blockPosToFormalString(BlockPos pos){
        return " at (" + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + ")";
    }
}
