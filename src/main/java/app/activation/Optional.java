package app.activation;

/**
 * A value that may be absent; Present holds one.
 */
public abstract class Optional<T> {
    Optional() {
    }

    public abstract boolean isPresent();
}
