// Stand-in for Forge's net.minecraftforge.eventbus.api.Event (Forge is not served here): the base of every event.
package net.minecraftforge.eventbus.api;

public class Event {
}
