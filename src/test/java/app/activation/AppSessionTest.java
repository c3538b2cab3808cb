/*
 * Robolectric tests of the session's vault lifecycle against a local BackendServer. They cover
 * creating and uploading a vault, unlocking with right and wrong passwords, local and remote
 * syncs, merging a newer remote copy, and re-keying on a password change. The session is a
 * singleton shared by every test, so setUp points HttpClient at a fresh server, clears the user
 * and device ids and resets session state through lock() before registering the Events recorder on
 * the bus. Work completes asynchronously, so each step waits on a preference or a recorded event
 * through Waits.await.
 */
package app.activation;

import static app.activation.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.UpdateRequest;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Ticket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {
    private static final String PW = "Vault-pass1";
    /**
     * The same instance for every test, so state left by one test is reset by lock() in setUp.
     */
    private final AppSession session = AppSession.getInstance();
    private final Events events = new Events();
    private BackendServer server;

    /**
     * Records each bus event of the five subscribed types in arrival order. The list is
     * synchronized so the test thread can read it while events are added during an await.
     */
    public static final class Events {
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());

        @Subscribe
        public void password(SessionEvents.PasswordEvent e) {
            got.add(e);
        }

        @Subscribe
        public void entries(EntryServiceEvent e) {
            got.add(e);
        }

        @Subscribe
        public void merge(BusEvents.BlobMergeEvent e) {
            got.add(e);
        }

        @Subscribe
        public void salt(MasterPasswordChangedEvent e) {
            got.add(e);
        }

        @Subscribe
        public void blob(SessionEvents.BlobChangedEvent e) {
            got.add(e);
        }

        boolean has(Class<?> type) {
            // Iterating a synchronized list needs the list's own lock held, or a concurrent add
            // could throw ConcurrentModificationException.
            synchronized (got) {
                for (Object o : got) {
                    if (type.isInstance(o)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        Preferences.init(RuntimeEnvironment.getApplication());
        server = new BackendServer();
        server.start();
        HttpClient.setBaseUrl(server.url());
        UserIdentity.setUserUuid("");
        UserIdentity.setDeviceId("");
        lock();
        BusProvider.getInstance().register(events);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(events);
        server.stop();
    }

    // The reset LockScreenActivity does before an unlock.
    private void lock() {
        session.state = new SyncState();
        session.masterPassword = null;
        // Phase 3 is the resting value that sync() and the merge test wait for, so each test
        // starts idle with no pending flags.
        session.syncStatus.pending[0] = false;
        session.syncStatus.pending[1] = false;
        session.syncStatus.pending[2] = false;
        session.syncStatus.phase = 3;
    }

    private static Entry entry(String id, String rev, String password) {
        Entry entry = new Entry();
        entry.setId(id);
        entry.setRev(rev);
        entry.setPassword(password);
        return entry;
    }

    // The entry's password as Gson writes it into the vault.
    private String password(String id) {
        // Entry has no password getter, so the value is read back from Gson's JSON tree for the
        // entry, the same form that is written into the vault.
        return new Gson().toJsonTree(session.findEntry(id)).getAsJsonObject().get("password").getAsString();
    }

    // The setup path as SetupActivity starts it, then the session's first upload.
    private void newVault() throws InterruptedException {
        // -1 matches GetResponse's default for a missing revision; after the first upload, the
        // await sees records_revision 1.
        session.state.revision = -1;
        CryptoHelper.generateSalt(new PasswordChangeCallback(session, PW));
        await(() -> Preferences.getInt("records_revision") == 1);
    }

    // Local changes are synced the way the merge requests it.
    private void sync(boolean remote, int revision) throws InterruptedException {
        // remote true uploads and raises the stored revision (2 after a new vault); false keeps
        // it, as the large-vault test shows by waiting for 1 after adding 450 entries.
        BusProvider.getInstance().post(new SessionEvents.SyncRequestEvent(remote));
        // A matching revision alone could be seen before the session has finished, so phase 3 also
        // has to show that it is back at rest.
        await(() -> Preferences.getInt("records_revision") == revision && session.syncStatus.phase == 3);
    }

    private void unlock(String password) throws InterruptedException {
        // Resets the state and the password first, so the result comes only from this load.
        lock();
        events.got.clear();
        session.loadRecords(password);
        // A good password ends with an EntryServiceEvent and a wrong one with a BlobMergeEvent, so
        // waiting on either one covers both cases.
        await(() -> events.has(EntryServiceEvent.class) || events.has(BusEvents.BlobMergeEvent.class));
    }

    @Test
    public void newVaultIsUploadedAndOpensOnlyWithItsPassword() throws Exception {
        newVault();
        assertEquals(1, session.state.revision);
        assertFalse(session.isRecordsMissing());
        session.state.put(entry("a", "1", "pa"), false, false);
        session.state.put(entry("b", "1", "pb"), false, false);
        Entry deleted = entry("c", "1", "pc");
        // del "1" marks the entry deleted; it is still stored and is counted separately below.
        deleted.setDel("1");
        session.state.put(deleted, false, false);
        sync(true, 2);

        unlock("wrong-pass");
        assertTrue(events.has(BusEvents.BlobMergeEvent.class));
        assertNull(session.masterPassword);

        unlock(PW);
        // On a successful unlock, a PasswordEvent is the first event posted, and it carries the
        // password that was used.
        assertEquals(PW, ((SessionEvents.PasswordEvent) events.got.get(0)).password);
        assertEquals(PW, session.masterPassword);
        // All three entries come back, the deleted one included: countActive gives 2 and
        // countDeleted gives 1.
        assertEquals(3, session.state.entries.size());
        assertEquals("pa", password("a"));
        assertEquals(2, session.countActive());
        assertEquals(1, session.countDeleted());
    }

    @Test
    public void largeVaultIsDecryptedInWorkerBatches() throws Exception {
        newVault();
        for (int i = 0; i < 450; i++) {
            // Each entry gets a distinct id and password, so the last one can be checked after
            // decryption.
            session.state.put(entry("e" + i, "1", "p" + i), false, false);
        }
        // Waits for revision 1, which a save with remote false leaves unchanged.
        sync(false, 1);
        unlock(PW);
        assertEquals(450, session.state.entries.size());
        // Checking the last id catches entries lost at the end of the batching.
        assertEquals("p449", password("e449"));
    }

    @Test
    public void unchangedRemoteOnlyStampsSyncTime() throws Exception {
        newVault();
        SyncState before = session.state;
        // The server still holds revision 1, so the fetch finds nothing newer.
        session.fetchRemote();
        await(() -> !Preferences.getString("lastsynctime").isEmpty());
        // The same object, so the state was not replaced by a reload.
        assertSame(before, session.state);
        assertEquals(1, Preferences.getInt("records_revision"));
        assertEquals(3, session.syncStatus.phase);
    }

    @Test
    public void newerRemoteVaultIsMergedAndLocalChangesUploaded() throws Exception {
        newVault();
        // Ticket times are in epoch seconds; this value is also used below to count days left.
        long now = System.currentTimeMillis() / 1000;
        session.state.put(entry("x", "5", "local-x"), false, false);
        session.state.put(entry("y", "1", "old-y"), false, false);
        // A 10-day voucher; the remote copy below holds the same id with 40 days.
        session.state.tickets.add(new Ticket("v1", 10, now));
        sync(true, 2);

        // The other device changed the master password (new salt) and uploaded revision 3.
        String salt = session.state.salt;
        // Built apart from the session to stand for the other device's vault.
        SyncState remote = new SyncState();
        // remote.salt is read on the next line, so the test relies on the callback having run by
        // the time generateSalt returns.
        CryptoHelper.generateSalt(new MessageSink() {
            @Override
            public void onSaltGenerated(String s) {
                remote.salt = s;
            }
        });
        // Derives the key for the new salt before the remote copy is written; the session's own
        // salt is derived again once that copy has been captured.
        CryptoHelper.deriveKey(PW, remote.salt, new MessageSink() { });
        // x has a lower rev here (3) than the local 5, y a higher one (2 over 1), and z exists
        // only in this copy.
        remote.put(entry("x", "3", "remote-x"), false, false);
        remote.put(entry("y", "2", "new-y"), false, false);
        remote.put(entry("z", "1", "pz"), false, false);
        remote.tickets.add(new Ticket("v1", 40, now));
        // Keeps the session from handling the BlobChangedEvent that remote.update posts, while
        // events still records it.
        BusProvider.getInstance().unregister(session);
        events.got.clear();
        remote.update(true, false);
        BusProvider.getInstance().register(session);
        CryptoHelper.deriveKey(PW, salt, new MessageSink() { });
        UpdateRequest request = new UpdateRequest();
        request.setUser(UserIdentity.getUserUuid());
        // The server is at 2, so this update is accepted and becomes 3, which makes the remote
        // copy newer than the session's.
        request.setOldrev(2);
        // The blob the remote state produced, taken from the recorded event.
        request.setData(((SessionEvents.BlobChangedEvent) events.got.get(0)).data);
        assertEquals(3, HttpClient.getBackendApi().update(request).execute().body().getRevision());

        events.got.clear();
        session.fetchRemote();
        // 4 means the merged vault, which holds local changes the server lacked, was uploaded
        // after revision 3 was fetched.
        await(() -> Preferences.getInt("records_revision") == 4 && session.syncStatus.phase == 3);
        // The salt change is announced and the fetched salt is adopted.
        assertTrue(events.has(MasterPasswordChangedEvent.class));
        assertEquals(remote.salt, session.state.salt);
        // The merge keeps the higher rev for each id: x stays local (5 over 3), y takes the remote
        // value (2 over 1), and z is added.
        assertEquals("local-x", password("x"));
        assertEquals("new-y", password("y"));
        assertEquals("pz", password("z"));
        // Tickets are equal by id, so v1 appears once, and the copy kept is the 40-day one with
        // the later end.
        assertEquals(1, session.state.tickets.size());
        assertEquals(40, PurchaseRegistry.getActiveTicket().getDaysLeft(now));

        // The uploaded vault opens with the password under the new salt.
        unlock(PW);
        assertEquals(3, session.state.entries.size());
        assertEquals("local-x", password("x"));
    }

    @Test
    public void masterPasswordChangeRekeysVault() throws Exception {
        newVault();
        session.state.put(entry("a", "1", "pa"), false, false);
        sync(true, 2);
        // The copy kept for fingerprint unlock holds the old password.
        Preferences.putBoolean("use_fingerprint", true);
        // A stale stored copy, which the password change has to clear.
        Preferences.putString("master_password", "old copy");
        // generateSalt hands a fresh salt to the callback, which re-keys the vault with the new
        // password.
        CryptoHelper.generateSalt(new MasterPasswordChangeCallback(session, "New-pass2"));
        // Runs the main-thread work that the change posts, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New-pass2", session.masterPassword);
        // The stored copy is emptied rather than updated to the new password.
        assertEquals("", Preferences.getString("master_password"));

        // The old password now fails and ends in a BlobMergeEvent.
        unlock(PW);
        assertTrue(events.has(BusEvents.BlobMergeEvent.class));
        unlock("New-pass2");
        assertEquals("pa", password("a"));
    }
}
