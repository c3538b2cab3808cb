package app.activation;

import android.content.Context;

import com.fsecure.key.internal.pojo.Entry;
import com.nulabinc.zxcvbn.Zxcvbn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of the session's active entries that the vault screen shows, rebuilt by
 * {@link #sync()} off the main thread, and rates new master passwords.
 */
final class SyncEngine {
    static volatile SyncEngine instance;
    static volatile Zxcvbn passwordEstimator;

    private volatile List<Entry> entries = Collections.emptyList();

    private SyncEngine() {
    }

    static void init(Context context) {
        instance = new SyncEngine();
    }

    /** EMPTY for "", else the estimator's score 0-1 TOO_WEAK, 2 MODERATE, 3-4 STRONG. */
    static PasswordInputView.State evaluateStrength(String password) {
        if (password.isEmpty()) {
            return PasswordInputView.State.EMPTY;
        }
        int score = passwordEstimator.measure(password).getScore();
        if (score < 2) {
            return PasswordInputView.State.TOO_WEAK;
        }
        return score < 3 ? PasswordInputView.State.MODERATE : PasswordInputView.State.STRONG;
    }

    /** Rebuilds the list from the session's entries that are not deleted. */
    static void sync() {
        List<Entry> active = new ArrayList<>();
        for (Entry entry : new ArrayList<>(AppSession.getInstance().state.entries)) {
            if (!entry.isDeleted()) {
                active.add(entry);
            }
        }
        instance.entries = Collections.unmodifiableList(active);
    }

    /** The active entries as of the last {@link #sync()}. */
    List<Entry> getEntries() {
        return entries;
    }
}
