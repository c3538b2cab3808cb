package app.activation;

/** Held by the session for its sync errors; the code makes it but calls nothing on it. */
final class SyncNotifier {
    private final Object owner;

    SyncNotifier(Object owner) {
        this.owner = owner;
    }
}
