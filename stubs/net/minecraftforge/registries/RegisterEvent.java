// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent (Forge is not served here): posted once on each
// mod bus while loading; DeferredRegisters add their entries then.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
