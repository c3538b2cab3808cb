package app.activation;

/**
 * Two-stage identity generation. The first generated value becomes the user id. Empty output stops
 * the chain.
 */
final class LocalDataLoadCallback extends MessageSink {
    final AppSession manager;

    LocalDataLoadCallback(AppSession session) {
        this.manager = session;
    }

    @Override
    public final void onIdGenerated(String str) {
        if (str.isEmpty()) {
            SyncNotifier syncNotifier = this.manager.notifier;
            return;
        }
        UserIdentity.setUserUuid(str);
        CryptoHelper.generateIdentifiers(new IdentifiersLoadCallback(this));
    }
}
