package app.activation;

/**
 * Passes the ready signal on to the adapter's handler.
 */
final class ReadyRunnable implements Runnable {
    private final ReadyCallbackAdapter adapter;

    ReadyRunnable(ReadyCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.outerListener.onReady();
    }
}
