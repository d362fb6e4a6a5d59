// Stand-in for Minecraft's net.minecraft.client.KeyMapping (the game is not served here): a named key binding that
// counts its presses until they are consumed. Only mappings registered with the options (RegisterKeyMappingsEvent)
// receive presses, as in the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** consumeClick: true once per press not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Adds a mapping to the options (what RegisterKeyMappingsEvent.register does). */
    public static void register(KeyMapping key) {
        if (!REGISTERED.contains(key)) {
            REGISTERED.add(key);
        }
    }

    /** A press of a keyboard key (GLFW key code, e.g. 79 for O): every registered mapping bound to it gets a click. Returns how many did. */
    public static int click(int keyCode) {
        int clicked = 0;
        for (KeyMapping key : REGISTERED) {
            if (key.type == InputConstants.Type.KEYSYM && key.keyCode == keyCode) {
                key.clickCount++;
                clicked++;
            }
        }
        return clicked;
    }
}
