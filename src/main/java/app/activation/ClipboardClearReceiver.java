/*
 * Compares the clipboard's first item with the alarm's "passwordHash" extra and clears it only on
 * a match. An empty clipboard returns at once, and an item without text never matches.
 */
package app.activation;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm AppUtils.copyPasswordToClipboard sets: clears the clipboard while it still
 * holds the copied password (same "passwordHash"), else leaves it.
 */
public final class ClipboardClearReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).getText();
        String passwordHash = intent.getStringExtra("passwordHash");
        // The hash is String.hashCode in decimal, so "abc" gives 96354 and is compared as "96354";
        // a missing extra never matches.
        if (text != null && String.valueOf(text.toString().hashCode()).equals(passwordHash)) {
            // clearPrimaryClip exists from API 28, so older systems get an empty text clip
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        }
    }
}
