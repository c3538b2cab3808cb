/*
 * Delivers a successful AuthPrompt.Result to the fragment's client callback;
 * FingerprintCallback.onAuthenticationSucceeded queues it on the fragment's executor.
 */
package app.activation;

final class SucceededRunnable implements Runnable {

    private AuthPrompt.Result result;
    private FingerprintCallback callback;

    SucceededRunnable(FingerprintCallback callback, AuthPrompt.Result authResult) {
        this.callback = callback;
        this.result = authResult;
    }

    @Override
    public final void run() {
        callback.fragment.clientCallback.onAuthenticationSucceeded(result);
    }
}
