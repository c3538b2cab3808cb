package app.activation;

/**
 * Base class whose message callbacks do nothing unless overridden.
 */
public abstract class MessageSink {

    public void logDebug(String message) {}
    public void logInfo(String message) {}
    public void logWarning(String message) {}
    public void logError(String message) {}
    public void logVerbose(String message) {}

}
