package app.activation;

import android.os.Handler;

/**
 * Hands the ready signal to its handler's thread.
 */
final class StartupController {
    final Handler handler;

    StartupController(Handler handler) {
        this.handler = handler;
    }

    /** Called on the controller's handler thread once the signal is ready. */
    abstract static class ReadyHandler {
        final StartupController controller;

        ReadyHandler(StartupController controller) {
            this.controller = controller;
        }

        abstract void onReady();
    }
}
