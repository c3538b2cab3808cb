/*
 * Ends one background decryption chain by calling applyDecryptedEntries again with the chain's
 * merge flag, which rechecks how many entries remain.
 */
package app.activation;

final class ApplyCallback extends SyncDoneCallback {
    private ApplyRunnable parent;

    ApplyCallback(ApplyRunnable applyRunnable) {
        this.parent = applyRunnable;
    }

    @Override
    public final void onDone() {
        this.parent.manager.applyDecryptedEntries(this.parent.merge);
    }
}
