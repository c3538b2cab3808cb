/*
 * Reports one error code and message to the fragment's client callback; FingerprintCallback queues
 * it on the fragment's executor without the delay that ErrorPostRunnable adds.
 */
package app.activation;

final class ErrorRunnable implements Runnable {

    private int errorCode;
    private CharSequence message;
    private FingerprintCallback callback;

    ErrorRunnable(FingerprintCallback callback, int errorCode, CharSequence message) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public final void run() {
        callback.fragment.clientCallback.onAuthenticationError(errorCode, message);
    }
}
