// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game is not served here): a saved-data value.
package net.minecraft.nbt;

public interface Tag {
    /** getId */
    byte m_7060_();
}
