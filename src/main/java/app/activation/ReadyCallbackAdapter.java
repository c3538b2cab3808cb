package app.activation;

final class ReadyCallbackAdapter
        implements ReadySignal.Listener {
    final StartupController.ReadyHandler outerListener;

    ReadyCallbackAdapter(StartupController.ReadyHandler paramReadyHandler) {
        outerListener = paramReadyHandler;
    }

    @Override
    public final void onReady() {
        outerListener.outer.handler.post(new ReadyRunnable(this));
    }
}
