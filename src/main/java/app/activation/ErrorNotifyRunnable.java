/*
 * Second hop of a delayed error: reads the code and message held by an ErrorPostRunnable and
 * reports them to the fragment's client callback.
 */
package app.activation;

final class ErrorNotifyRunnable implements Runnable {

    private ErrorPostRunnable outer;

    ErrorNotifyRunnable(ErrorPostRunnable errorPostRunnable) {
        this.outer = errorPostRunnable;
    }

    @Override
    public final void run() {
        outer.callback.fragment.clientCallback.onAuthenticationError(outer.errorCode, outer.message);
    }
}
