package app.activation;

import android.util.Log;

/** Logs errors the app caught and carries on after. */
final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    static void report(Throwable error) {
        Log.e(TAG, "Caught error", error);
    }
}
