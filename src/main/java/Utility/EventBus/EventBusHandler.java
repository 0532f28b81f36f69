package Utility.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every registered listener. The list is copied on write, so a listener may
 * remove itself inside onEvent, or from another thread, while a dispatch runs.
 */
public class EventBusHandler {

    private static final List<EventBusListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(EventBusListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(EventBusListener listener) {
        listeners.remove(listener);
    }

    public static void callEvent(Class sender, String id, String event) {
        for (EventBusListener listener : listeners) {
            listener.onEvent(id, event);
        }
    }
}
