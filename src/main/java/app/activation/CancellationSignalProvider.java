/*
 * Wraps one platform CancellationSignal made with the object; cancel trips that same signal, which
 * stays cancelled afterwards.
 */
package app.activation;

import android.os.CancellationSignal;

/** One platform CancellationSignal per scan. */
final class CancellationSignalProvider {
    private final CancellationSignal signal = new CancellationSignal();

    CancellationSignal getCancellationSignal() {
        return signal;
    }

    void cancel() {
        signal.cancel();
    }
}
