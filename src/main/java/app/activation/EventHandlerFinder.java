package app.activation;

import java.util.Map;
import java.util.Set;

/**
 * Finds methods that handle event or produce events.
 *
 */
interface EventHandlerFinder {
    /**
     * Finds the producer methods on the provided {@code listener}, keyed by event type.
     */
    Map<Class<?>, EventBusTypes.Producer> getProducerMethods(Object listener);

    /**
     * Finds the subscriber methods on the provided {@code listener}, keyed by event type.
     */
    Map<Class<?>, Set<EventBusTypes.Subscriber>> getSubscriberMethods(Object listener);

    /**
     * Default finder. Both lookups delegate to ReflectiveEventFinder and return one producer per
     * event type, or a set of subscribers per event type.
     */
    EventHandlerFinder DEFAULT = new EventHandlerFinder() {
        @Override
        public Map<Class<?>, EventBusTypes.Producer> getProducerMethods(Object listener) {
            return ReflectiveEventFinder.findProducers(listener);
        }

        @Override
        public Map<Class<?>, Set<EventBusTypes.Subscriber>> getSubscriberMethods(Object listener) {
            return ReflectiveEventFinder.findSubscribers(listener);
        }
    };
}
