// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (Forge is not served here): listeners added as
// consumers or as @SubscribeEvent methods of a class (static) or an object (instance), and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the consumer's parameter type, found when events are posted. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    void register(Object target);

    void post(Event event);
}
