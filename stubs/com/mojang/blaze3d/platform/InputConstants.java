// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (the game is not served here): only the members the mods call.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** The kinds of input a key mapping can be bound to. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
