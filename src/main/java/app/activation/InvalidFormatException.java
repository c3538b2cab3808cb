package app.activation;

/**
 * Thrown when a decoded value does not fit its format. One shared instance, without a stack trace.
 */
final class InvalidFormatException extends Exception {
    private static final InvalidFormatException INSTANCE = new InvalidFormatException();

    private InvalidFormatException() {
        super(null, null, false, false);
    }

    static InvalidFormatException getInstance() {
        return INSTANCE;
    }
}
