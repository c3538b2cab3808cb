/*
 * Builds, by reflection over a listener's public methods, a map from event class to subscriber
 * wrappers for the methods marked Subscribe. Producers are never found, so findProducers always
 * returns an empty map.
 */
package app.activation;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Finds a listener's handlers by reflection: its public methods annotated {@link Subscribe}. */
final class ReflectiveEventFinder {

    private ReflectiveEventFinder() {
    }

    static Map<Class<?>, Set<EventBusTypes.Subscriber>> findSubscribers(Object listener) {
        Map<Class<?>, Set<EventBusTypes.Subscriber>> subscribers = new HashMap<>();
        for (Method method : listener.getClass().getMethods()) {
            // Bridge methods are skipped so that only the declared handler, not its synthetic
            // twin, is registered.
            if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) {
                continue;
            }
            // The first parameter's class is the key, so a marked method with no parameters throws
            // here.
            Class<?> eventType = method.getParameterTypes()[0];
            Set<EventBusTypes.Subscriber> forType = subscribers.get(eventType);
            if (forType == null) {
                forType = new HashSet<>();
                subscribers.put(eventType, forType);
            }
            forType.add(new EventBusTypes.Subscriber(listener, method));
        }
        return subscribers;
    }

    // The app declares no producers.
    static Map<Class<?>, EventBusTypes.Producer> findProducers(Object listener) {
        return Collections.emptyMap();
    }
}
