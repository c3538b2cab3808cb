package app.activation;

/** What the vault screen is told when its session must end. */
final class ActivationCallbacks {
    private ActivationCallbacks() {
    }

    abstract static class Listener {
        /** The session was reset. */
        public abstract void onReset();

        /** The session was set up anew. */
        public abstract void onSuccess();
    }
}
