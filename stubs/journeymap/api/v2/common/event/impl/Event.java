// Stand-in for the JourneyMap API v2's event holder (JourneyMap is not served here): keeps its subscribers by mod id and
// hands each event to them in order.
package journeymap.api.v2.common.event.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Event<T> {
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public void subscribe(String modId, Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Fired by the map (the stand-in host) to every subscriber. */
    public void invoke(T event) {
        for (Consumer<T> listener : listeners) {
            listener.accept(event);
        }
    }
}
