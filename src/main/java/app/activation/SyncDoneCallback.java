package app.activation;

/** Called when a step of the session's sync is done. */
abstract class SyncDoneCallback {
    abstract void onDone();
}
