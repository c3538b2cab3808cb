package app.activation;

import android.content.Context;

final class DialogDelays {
    // How long an error stays on screen before the client hears of it.
    private static final int ERROR_DELAY_MS = 2000;

    static int getErrorDelay(Context context) {
        return ERROR_DELAY_MS;
    }
}
