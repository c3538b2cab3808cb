/*
 * First hop of a delayed error report: FingerprintCallback posts it to the fragment's handler with
 * a delay, and it then queues an ErrorNotifyRunnable on the fragment's executor. Its fields are
 * package-private so that runnable can read them.
 */
package app.activation;

final class ErrorPostRunnable implements Runnable {

    final int errorCode;
    final CharSequence message;
    final FingerprintCallback callback;

    ErrorPostRunnable(FingerprintCallback callback, int errorCode, CharSequence message) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public final void run() {
        callback.fragment.executor.execute(new ErrorNotifyRunnable(this));
    }
}
