/*
 * Checks how a locked AppSession exchanges vaults with a local BackendServer. setUp starts the
 * server and points HttpClient at it. It gives the session a fresh SyncState at revision -1, with
 * no master password and sync phase 3. It also registers the test on the bus, so onFetched
 * collects each BlobSyncEvent. The test stores a vault as another device, fetches it, then feeds
 * in a stale upload. It expects a second fetch while the server copy stays unchanged. tearDown
 * unregisters before stopping the server.
 */
package app.activation;

import static app.activation.Waits.await;
import static org.junit.Assert.assertEquals;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.GetRequest;
import com.fsecure.key.internal.http.GetResponse;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.PutRequest;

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
public class BackendTest {
    /**
     * The vault body the other device uploads; its salt and entry "a" are read back from the
     * fetched event.
     */
    private static final String BLOB = "{\"salt\":\"salt-1\",\"info\":\"info-1\",\"data\":{\"a\":\"enc-a\"}}";
    private final AppSession session = AppSession.getInstance();
    /**
     * Synchronized because events can be added by another thread while await polls the size from
     * the test thread.
     */
    private final List<BusEvents.BlobSyncEvent> fetched = Collections.synchronizedList(new ArrayList<>());
    private BackendServer server;

    @Subscribe
    public void onFetched(BusEvents.BlobSyncEvent event) {
        fetched.add(event);
    }

    @Before
    public void setUp() throws Exception {
        Preferences.init(RuntimeEnvironment.getApplication());
        server = new BackendServer();
        server.start();
        HttpClient.setBaseUrl(server.url());
        // A locked session: fetched vaults are handed on as BlobSyncEvents.
        session.state = new SyncState();
        session.state.revision = -1;
        session.masterPassword = null;
        session.syncStatus.phase = 3;
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        server.stop();
    }

    // The user's other device uploads its new vault.
    private static void otherDeviceCreates(String user) throws Exception {
        PutRequest put = new PutRequest();
        put.setUser(user);
        put.setDev("device-1");
        put.setData(BLOB);
        // The first upload for a user is answered with revision 1.
        assertEquals(1, HttpClient.getBackendApi().put(put).execute().body().getRevision());
    }

    @Test
    public void otherDevicesVaultIsFetchedAndStaleUploadFetchesAgain() throws Exception {
        otherDeviceCreates("user-1");
        UserIdentity.setUserUuid("user-1");
        UserIdentity.setDeviceId("device-2");
        session.fetchRemote();
        // fetchRemote finishes asynchronously, so await polls until exactly one event has arrived.
        await(() -> fetched.size() == 1);
        assertEquals(1, fetched.get(0).state.revision);
        assertEquals("salt-1", fetched.get(0).blob.getSalt());
        assertEquals("enc-a", fetched.get(0).blob.getData().get("a"));

        // An upload made on an older revision: the server has changes, so the app fetches again.
        session.onBlobChanged(new SessionEvents.BlobChangedEvent(true, true, "{\"salt\":\"salt-2\"}"));
        // Waiting for phase 3 as well as the second event makes sure the sync cycle ended before
        // the server copy is read.
        await(() -> fetched.size() == 2 && session.syncStatus.phase == 3);
        assertEquals(1, fetched.get(1).state.revision);
        GetRequest get = new GetRequest();
        get.setUser("user-1");
        // Asked with have "-1", the server returns its stored copy. It still holds revision 1 and
        // the original BLOB, so the stale upload replaced nothing.
        get.setHave("-1");
        GetResponse stored = HttpClient.getBackendApi().get(get).execute().body();
        assertEquals(1, stored.getRevision());
        assertEquals(BLOB, stored.getData());
    }
}
