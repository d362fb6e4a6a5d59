// Stand-in for Minecraft's net.minecraft.world.level.saveddata.maps.MapItemSavedData (the game is not served here): a
// map's centre, scale and 128x128 colour bytes.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    /** centerX */
    public final int f_256718_;
    /** centerZ */
    public final int f_256789_;
    /** scale */
    public final byte f_77890_;
    /** colors */
    public final byte[] f_77891_ = new byte[16384];

    public MapItemSavedData(int centerX, int centerZ, byte scale) {
        this.f_256718_ = centerX;
        this.f_256789_ = centerZ;
        this.f_77890_ = scale;
    }

    /** setColor */
    public boolean m_164803_(int x, int z, byte color) {
        byte old = f_77891_[x + z * 128];
        if (old == color) return false;
        f_77891_[x + z * 128] = color;
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("xCenter", f_256718_);
        tag.m_128405_("zCenter", f_256789_);
        tag.m_128405_("scale", f_77890_);
        return tag;
    }
}
