/*
 * Second step of first-run identity setup: the generated id becomes the device id, the first sync
 * operation starts, a push sync runs and the user and device ids are encrypted into "localdata".
 * An empty id stops the chain with only the user uuid set.
 */
package app.activation;

import com.fsecure.key.internal.BusProvider;
import com.google.gson.Gson;
import com.fsecure.key.internal.pojo.Identifiers;

final class IdentifiersLoadCallback extends MessageSink {
    private LocalDataLoadCallback parent;

    IdentifiersLoadCallback(LocalDataLoadCallback localDataLoadCallback) {
        this.parent = localDataLoadCallback;
    }

    @Override
    public final void onIdGenerated(String deviceId) {
        if (deviceId.isEmpty()) {
            SyncNotifier syncNotifier = this.parent.manager.notifier;
            return;
        }
        SyncNotifier syncNotifier2 = this.parent.manager.notifier;
        UserIdentity.setDeviceId(deviceId);
        this.parent.manager.advanceSync();
        BusProvider.getInstance().post(new EntryServiceEvent());
        new PushSyncTask(this.parent.manager).execute(new Void[0]);
        Gson gson = new Gson();
        Identifiers identifiers = new Identifiers();
        identifiers.setUserUuid(UserIdentity.getUserUuid());
        identifiers.setDeviceId(UserIdentity.getDeviceId());
        // SaveLocalDataCallback stores the result only if encryption produced text.
        CryptoHelper.encrypt(gson.toJson(identifiers), new SaveLocalDataCallback(this.parent.manager));
    }
}
