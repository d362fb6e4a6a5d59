// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent (Forge is not served here): a mod
// bus event through which mods add their key mappings to the client's options.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        KeyMapping.register(key);
    }
}
