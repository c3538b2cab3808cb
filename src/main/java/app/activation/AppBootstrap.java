package app.activation;

/** Start-up wiring run from {@link MainApplication#onCreate}. */
final class AppBootstrap {

    private AppBootstrap() {
    }

    static void init() {
        // Creates the session, which registers its handlers on the bus.
        AppSession.getInstance();
    }
}
