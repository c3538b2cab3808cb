package app.activation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The handler types that {@link EventHandlerFinder} hands to the bus. */
final class EventBusTypes {

    private EventBusTypes() {
    }

    /** One {@code @Subscribe} method on one registered object. */
    static final class Subscriber {
        private final Object target;
        private final Method method;

        Subscriber(Object target, Method method) {
            this.target = target;
            this.method = method;
            // Public methods of package-private classes still need this for invoke.
            method.setAccessible(true);
        }

        void handle(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not dispatch " + event.getClass().getName() + " to " + method, e.getCause());
            }
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Subscriber)) {
                return false;
            }
            Subscriber that = (Subscriber) other;
            return target == that.target && method.equals(that.method);
        }

        @Override
        public int hashCode() {
            return 31 * method.hashCode() + System.identityHashCode(target);
        }
    }

    /** A method producing an event's current value; the app declares none. */
    static final class Producer {
    }
}
