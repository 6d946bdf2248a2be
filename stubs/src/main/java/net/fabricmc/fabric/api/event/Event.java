// Stand-in for Fabric API's event: listeners are called in the order they registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host's way to fire the event. */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }
}
