/*
 * Stores the encrypted ids under "localdata" only when encryption returned text, so an empty
 * result keeps the previous value.
 */
package app.activation;

final class SaveLocalDataCallback extends MessageSink {
    private AppSession manager;

    SaveLocalDataCallback(AppSession session) {
        this.manager = session;
    }

    @Override
    public final void onEncrypted(String localData) {
        if (!localData.isEmpty()) {
            Preferences.putString("localdata", localData);
        }
    }
}
