package com.ixtaren.extremedisasters;

/**
 * Implemented by occurrences that can be forced into their finished state on
 * demand.
 */
public interface CommandSkippable {

    /**
     * Force this occurrence into its finished state immediately.
     *
     * @param player the player who requested the skip
     */
    void skip(net.minecraft.server.level.ServerPlayer player);
}
