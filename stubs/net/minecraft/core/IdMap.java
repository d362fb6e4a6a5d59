// Stand-in for Minecraft's net.minecraft.core.IdMap (the game is not served here): values numbered by id.
package net.minecraft.core;

public interface IdMap<T> {
    /** getId */
    int m_7447_(T value);

    /** byId */
    T m_7942_(int id);

    /** size */
    int m_13562_();
}
