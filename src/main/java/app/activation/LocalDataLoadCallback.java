/*
 * First step of first-run identity setup: a generated id becomes the user uuid and a second id is
 * requested for the device through IdentifiersLoadCallback; an empty id stops the chain.
 */
package app.activation;

final class LocalDataLoadCallback extends MessageSink {
    final AppSession manager;

    LocalDataLoadCallback(AppSession session) {
        this.manager = session;
    }

    @Override
    public final void onIdGenerated(String userUuid) {
        if (userUuid.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            return;
        }
        UserIdentity.setUserUuid(userUuid);
        CryptoHelper.generateIdentifiers(new IdentifiersLoadCallback(this));
    }
}
