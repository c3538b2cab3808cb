package app.activation;

/**
 * Tells its listener when something is ready.
 */
final class ReadySignal {
    private ReadySignal() {
    }

    interface Listener {
        void onReady();
    }
}
