// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the game is not served here): a screen with its
// title and its size in GUI units.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(Minecraft, width, height): sizes the screen to the window. */
    public void m_6575_(net.minecraft.client.Minecraft minecraft, int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
    }
}
