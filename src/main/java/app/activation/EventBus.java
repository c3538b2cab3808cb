/*
 * Keeps one set of subscribers per event class; register fills it from what EventHandlerFinder
 * finds on a listener, and unregister removes them again. Posting looks up only the event's exact
 * runtime class, so a handler registered for a supertype or interface never receives a subclass
 * event.
 */
package app.activation;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The process-wide event bus (see {@code BusProvider}). Posting an event calls, in the posting
 * thread, every handler registered for the event's class.
 */
public final class EventBus {
    private final EventHandlerFinder finder = EventHandlerFinder.DEFAULT;
    private final ConcurrentMap<Class<?>, Set<EventBusTypes.Subscriber>> subscribersByType = new ConcurrentHashMap<>();

    public void register(Object listener) {
        for (Map.Entry<Class<?>, Set<EventBusTypes.Subscriber>> found : finder.getSubscriberMethods(listener).entrySet()) {
            Set<EventBusTypes.Subscriber> registered = subscribersByType.get(found.getKey());
            if (registered == null) {
                // Another thread may insert a set between get and putIfAbsent. Reading back after
                // putIfAbsent makes both threads add to the set that won.
                subscribersByType.putIfAbsent(found.getKey(), new CopyOnWriteArraySet<EventBusTypes.Subscriber>());
                registered = subscribersByType.get(found.getKey());
            }
            registered.addAll(found.getValue());
        }
    }

    public void unregister(Object listener) {
        for (Map.Entry<Class<?>, Set<EventBusTypes.Subscriber>> found : finder.getSubscriberMethods(listener).entrySet()) {
            Set<EventBusTypes.Subscriber> registered = subscribersByType.get(found.getKey());
            if (registered != null) {
                registered.removeAll(found.getValue());
            }
        }
    }

    public void post(Object event) {
        // With no set for this class the event is dropped silently.
        Set<EventBusTypes.Subscriber> registered = subscribersByType.get(event.getClass());
        if (registered == null) {
            return;
        }
        // Iterating a CopyOnWriteArraySet walks a snapshot, so registrations made during this post
        // do not join it.
        for (EventBusTypes.Subscriber subscriber : registered) {
            // A handler unregistered by an earlier one in this post gets nothing more.
            if (registered.contains(subscriber)) {
                subscriber.handle(event);
            }
        }
    }
}
