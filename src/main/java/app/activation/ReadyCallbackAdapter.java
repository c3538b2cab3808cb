/*
 * Forwards ReadySignal's onReady to the startup controller by posting a ReadyRunnable to its
 * handler rather than running it directly.
 */
package app.activation;

final class ReadyCallbackAdapter
        implements ReadySignal.Listener {
    final StartupController.ReadyHandler outerListener;

    ReadyCallbackAdapter(StartupController.ReadyHandler readyHandler) {
        outerListener = readyHandler;
    }

    @Override
    public final void onReady() {
        outerListener.controller.handler.post(new ReadyRunnable(this));
    }
}
