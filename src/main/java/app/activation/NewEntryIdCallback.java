/*
 * Starts the new-entry code chain: a generated id is joined to a fixed prefix, the same literal
 * AppSession holds in fixedKey, and a key is derived from that and the current salt. An empty id
 * reports an error.
 */
package app.activation;

public final class NewEntryIdCallback extends MessageSink {
    final AppSession manager;
    final ResultCallback callback;

    public NewEntryIdCallback(AppSession session, ResultCallback resultCallback) {
        this.manager = session;
        this.callback = resultCallback;
    }

    @Override
    public final void onIdGenerated(String newId) {
        if (newId.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            this.callback.onError("Something went wrong when generating id for new entry");
            return;
        }
        CryptoHelper.deriveKey("SHARED_KEY_PLACEHOLDER" + newId, this.manager.state.salt, new NewEntryEncryptCallback(this, newId));
    }
}
