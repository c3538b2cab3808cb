/*
 * Keeps one in-memory vault session and drives its sync with a backend: it loads the stored
 * encrypted record blob, fetches, updates or puts the remote blob, decrypts entries one at a time
 * through CryptoHelper callbacks and then either adopts or merges them into the live state. Three
 * sync operations, advanceSync, fetchRemote and updateSubscription, share syncStatus.phase as a
 * lock: each starts only when the phase is 3 or its own number, otherwise it sets its pending
 * flag, and completion paths set the phase back to 3 and call processPending to run the next
 * queued one. Decrypted data goes into stagingState first, with pendingEntries holding what is
 * still encrypted, and mergePendingEntries finishes the run. Bus events tie the steps together:
 * blob changes trigger uploads, merges post sync requests and a changed salt re-keys the saved
 * identifiers.
 */
package app.activation;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.GetRequest;
import com.fsecure.key.internal.http.GetResponse;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.PutRequest;
import com.fsecure.key.internal.http.PutResponse;
import com.fsecure.key.internal.http.UpdateRequest;
import com.fsecure.key.internal.http.UpdateResponse;
import com.fsecure.key.internal.http.VerifyLicenseRequest;
import com.fsecure.key.internal.http.VerifyLicenseResponse;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Identifiers;
import com.fsecure.key.internal.pojo.Info;
import com.fsecure.key.internal.pojo.Ticket;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public enum AppSession {

    /**
     * The only instance, returned by getInstance and also written directly as AppSession.INSTANCE
     * inside mergePendingEntries.
     */
    INSTANCE;
    // Key prefix used when deriving the code for a new entry
    private final String fixedKey = "SHARED_KEY_PLACEHOLDER";
    /**
     * Null while the vault is locked: onLocalChanged and fetchRemote test it for null, and the
     * unlock and password-change callbacks set it once a key derivation succeeds.
     */
    public String masterPassword;
    /**
     * Phase 0, 1 and 2 mean advanceSync, fetchRemote and updateSubscription hold the sync and 3
     * means idle; pending[0], [1] and [2] queue those same three operations.
     */
    public final SyncStatus syncStatus = new SyncStatus();
    /**
     * Live decrypted state; loadRecords replaces it with a fresh object and a non-merging apply
     * swaps in stagingState.
     */
    public SyncState state;
    /**
     * Target for entries decrypted from a blob before they are merged into or adopted as state;
     * loadRecords makes it the same object as state.
     */
    SyncState stagingState;
    /**
     * Entry id to encrypted entry, copied from the blob's data; every decryption step removes one
     * key, and an empty map means the chain is done.
     */
    Map<String, String> pendingEntries;
    SyncNotifier notifier;
    /**
     * Session flag, true when the last decrypted info carried a recovery timestamp; markSynced
     * sets it and a merge with a new salt can clear it.
     */
    public boolean recoveryCreated = false;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    AppSession() {
        this.state = new SyncState();
        BusProvider.getInstance().register(this);
        this.notifier = new SyncNotifier(this);
    }

    /**
     * Rebuilds state from the persisted "records" JSON and "records_revision", then unlocks it
     * with the given password; merge is false, so once all entries decrypt the staged object
     * becomes state without any comparison against older data.
     */
    public final void loadRecords(String password) {
        String recordsJson = Preferences.getString("records");
        Blob blob = new Gson().fromJson(recordsJson, Blob.class);
        int revision = Preferences.getInt("records_revision");
        this.state = new SyncState();
        this.state.blob = blob;
        this.state.revision = revision;
        // applyBlob derives the key, decrypts the info and then the entries through callbacks, so
        // state can still be empty when this method returns.
        applyBlob(password, blob, this.state, false);
    }

    /**
     * Returns true when there is nothing usable to unlock: no stored records, a JSON object
     * lacking any of salt, info or data, or text that does not parse.
     */
    public final boolean isRecordsMissing() {
        String records = Preferences.getString("records");
        if (records.isEmpty()) {
            // Only this empty case touches sync status: it drops all queued operations and marks
            // the sync idle so the next operation can start.
            this.syncStatus.pending[0] = false;
            this.syncStatus.pending[1] = false;
            this.syncStatus.pending[2] = false;
            this.syncStatus.phase = 3;
            return true;
        }
        try {
            JSONObject json = new JSONObject(records);
            // org.json isNull is true for a missing key as well as an explicit JSON null, so both
            // count as missing.
            if (json.isNull("salt") || json.isNull("info") || json.isNull("data")) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * Starts the first sync operation when the phase is 0 or 3, otherwise queues it in pending[0]
     * for processPending.
     */
    final void advanceSync() {
        int canStart = 1;
        if (!(this.syncStatus.phase == 0 || this.syncStatus.phase == 3)) {
            canStart = 0;
        }
        if (canStart != 0) {
            this.syncStatus.phase = 0;
            // The phase stays 0 after this call; this method never resets it, that is left to the
            // paths that set the phase to 3 when a run ends.
            this.state.update(false, true);
            return;
        }
        this.syncStatus.pending[0] = true;
    }

    /**
     * Asks the backend whether the ticket's license is valid, reading the license and domain
     * references from the ticket's Base64 JSON receipt. Results reach resultCallback: onSuccess
     * with response.toString() for an active license, onError("1") for network or HTTP errors and
     * onError("2") for the three invalid-license reasons.
     */
    public final void verifyLicense(final Ticket ticket, final ResultCallback<String> resultCallback) {
        // A null ticket returns at once and neither callback method is called.
        if (ticket == null) {
            return;
        }
        String str = "";
        String str2 = "";
        VerifyLicenseRequest verifyLicenseRequest = new VerifyLicenseRequest();
        try {
            // Flag value 10 is Base64.URL_SAFE (8) plus Base64.NO_WRAP (2), the same pair
            // EncodedIdCallback uses to encode.
            JSONObject jSONObject = new JSONObject(new String(Base64.decode(ticket.getReceipt().getBytes("UTF-8"), 10)));
            String optString = jSONObject.optString("license_reference");
            str = jSONObject.optString("domain_reference");
            str2 = optString;
        } catch (UnsupportedEncodingException | JSONException e) {
        }
        // If decoding or parsing failed, both references stay "" and the request is still sent.
        verifyLicenseRequest.setLicenseReference(str2);
        verifyLicenseRequest.setVer(UserIdentity.getVersion());
        verifyLicenseRequest.setDomainReference(str);
        HttpClient.getBackendApi().operatorTokenVerify(verifyLicenseRequest).enqueue(new Callback<VerifyLicenseResponse>() {
            @Override
            public final void onResponse(Call<VerifyLicenseResponse> call, Response<VerifyLicenseResponse> response) {
                if (response.isSuccessful()) {
                    VerifyLicenseResponse verifyLicenseResponse = response.body();
                    if (verifyLicenseResponse != null) {
                        // Success needs all three: code 200, result "ok" and subscription status
                        // "active", compared ignoring case; the ticket may then take the returned
                        // subscription date.
                        if (response.code() == 200 && verifyLicenseResponse.getResult().equalsIgnoreCase("ok") && verifyLicenseResponse.getSubStatus().equalsIgnoreCase("active")) {
                            ticket.updateSubscriptionIfneed(verifyLicenseResponse.getSubDate());
                            resultCallback.onSuccess(response.toString());
                        } else if (response.code() == 404) {
                            resultCallback.onError("1");
                        } else {
                            // Each of these reasons marks the ticket "invalid" and posts a
                            // TicketEvent with false, which onTicketPurchased in this class
                            // subscribes to, before reporting "2".
                            switch (verifyLicenseResponse.getReason()) {
                                case "license_not_found":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new SessionEvents.TicketEvent(false, ticket));
                                    resultCallback.onError("2");
                                    break;
                                case "license_not_valid":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new SessionEvents.TicketEvent(false, ticket));
                                    resultCallback.onError("2");
                                    break;
                                case "license_not_activated":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new SessionEvents.TicketEvent(false, ticket));
                                    resultCallback.onError("2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Set for every 2xx response, even one with no body, as whole seconds: 1234567
                    // ms becomes "1234".
                    ticket.setVerificationTime("" + (System.currentTimeMillis() / 1000));
                    return;
                }
                // Any non-2xx response is reported as "1", the same code as a network failure.
                resultCallback.onError("1");
            }

            @Override
            public final void onFailure(Call<VerifyLicenseResponse> call, Throwable th) {
                resultCallback.onError("1");
            }
        });
    }

    /**
     * Downloads the remote blob when the phase is 1 or 3, otherwise queues the fetch in
     * pending[1]. The response decides the path: error, unchanged revision, no data, or a new blob
     * that is staged and, when unlocked, decrypted and merged.
     */
    public final void fetchRemote() {
        int canStart = 1;
        if (!(this.syncStatus.phase == 1 || this.syncStatus.phase == 3)) {
            canStart = 0;
        }
        if (canStart != 0) {
            this.syncStatus.phase = 1;
            GetRequest getRequest = new GetRequest();
            getRequest.setUser(UserIdentity.getUserUuid());
            getRequest.setDev(UserIdentity.getDeviceId());
            getRequest.setPlat("Android");
            // The known revision goes out as "have"; a response carrying the same revision is
            // treated below as nothing to do.
            getRequest.setHave(this.state.revision + "");
            getRequest.setVer(UserIdentity.getVersion());
            getRequest.setOperator(Preferences.getString("referral_stored"));
            HttpClient.getBackendApi().get(getRequest).enqueue(new Callback<GetResponse>() {
                @Override
                public final void onResponse(Call<GetResponse> call, Response<GetResponse> response) {
                    if (response.isSuccessful()) {
                        GetResponse getResponse = response.body();
                        if (getResponse != null) {
                            // After going idle and draining one queued operation, a failed body
                            // also calls advanceSync, which either starts at once or queues if
                            // processPending already took the phase.
                            if (getResponse.failed()) {
                                response.raw().request().url();
                                SyncNotifier syncNotifier = AppSession.this.notifier;
                                AppSession.this.syncStatus.phase = 3;
                                AppSession.this.processPending();
                                AppSession.this.advanceSync();
                                BusProvider.getInstance().post(new BusEvents("syncgeterror"));
                                return;
                            } else if (getResponse.getRevision() == AppSession.this.state.revision) {
                                SyncNotifier syncNotifier2 = AppSession.this.notifier;
                                AppSession.this.syncStatus.phase = 3;
                                AppSession.this.processPending();
                                // Stored as display text with pattern "dd MMM yyyy HH:mm:ss" in
                                // the device's default locale, not as a number.
                                Preferences.putString("lastsynctime", new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
                                BusProvider.getInstance().post(new BusEvents(""));
                                return;
                            } else if (getResponse.getData() == null) {
                                SyncNotifier syncNotifier3 = AppSession.this.notifier;
                                AppSession.this.syncStatus.phase = 3;
                                AppSession.this.processPending();
                                return;
                            } else {
                                SyncNotifier syncNotifier4 = AppSession.this.notifier;
                                // Phase 2 keeps advanceSync and fetchRemote queued while the
                                // remote blob is decrypted, but updateSubscription can still run
                                // since it accepts phase 2.
                                AppSession.this.syncStatus.phase = 2;
                                // The remote revision, blob and salt go into a fresh staging state
                                // so the live state is untouched until mergePendingEntries.
                                AppSession.this.stagingState = new SyncState();
                                AppSession.this.stagingState.revision = getResponse.getRevision();
                                Blob blob = new Gson().fromJson(getResponse.getData(), Blob.class);
                                AppSession.this.stagingState.blob = blob;
                                AppSession.this.stagingState.salt = blob.getSalt();
                                // Without a master password nothing can be decrypted, so the
                                // staged blob is posted in a BlobSyncEvent and the sync goes idle.
                                if (!(AppSession.this.masterPassword != null)) {
                                    BusProvider.getInstance().post(new BusEvents.BlobSyncEvent(blob, AppSession.this.stagingState));
                                    AppSession.this.syncStatus.phase = 3;
                                    AppSession.this.processPending();
                                    return;
                                }
                                // Decrypts the remote info with the key already held;
                                // UnlockMergeCallback continues with tickets and entries, or
                                // retries with the remote salt if that fails, and resets the phase
                                // on that failure path.
                                CryptoHelper.decrypt(blob.getInfo(), new UnlockMergeCallback(AppSession.this, blob));
                                return;
                            }
                        }
                    }
                    // Reached for non-2xx responses and for a 2xx response with no body.
                    SyncNotifier syncNotifier5 = AppSession.this.notifier;
                    AppSession.this.syncStatus.phase = 3;
                    AppSession.this.processPending();
                    BusProvider.getInstance().post(new BusEvents("syncgeterror"));
                }

                @Override
                public final void onFailure(Call<GetResponse> call, Throwable th) {
                    SyncNotifier syncNotifier = AppSession.this.notifier;
                    AppSession.this.syncStatus.phase = 3;
                    AppSession.this.processPending();
                    BusProvider.getInstance().post(new BusEvents("syncgeterror"));
                }
            });
            return;
        }
        // Busy with another operation: the fetch waits in pending[1] until processPending picks
        // it.
        this.syncStatus.pending[1] = true;
    }

    /**
     * Recomputes the subscription side of the state when the phase is 2 or 3, otherwise queues in
     * pending[2]. An active ticket or a pending "premium_to_free" voucher passes true, true to
     * state.update; otherwise it passes false, false.
     */
    final void updateSubscription() {
        boolean canStart;
        boolean z2;
        if (!(this.syncStatus.phase == 2 || this.syncStatus.phase == 3)) {
            canStart = false;
        } else {
            canStart = true;
        }
        if (canStart) {
            this.syncStatus.phase = 2;
            // The end date is formatted only to test for emptiness; a "dd MMM yyyy" formatted date
            // is never empty, so an active ticket takes the first branch.
            Ticket activeTicket = PurchaseRegistry.getActiveTicket();
            String valueOf;
            if (activeTicket == null) {
                valueOf = "";
            } else {
                Date time = activeTicket.getEndDate().getTime();
                DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                format.setTimeZone(TimeZone.getDefault());
                valueOf = format.format(time);
            }
            if (!valueOf.isEmpty()) {
                z2 = true;
            } else {
                z2 = false;
            }
            if (z2) {
                this.state.update(true, true);
                return;
            }
            // The marker is consumed: after one update it is cleared, so the next call takes the
            // false, false branch unless a ticket appears.
            if (Preferences.getString("activeVoucher").equalsIgnoreCase("premium_to_free")) {
                this.state.update(true, true);
                Preferences.putString("activeVoucher", "");
                return;
            }
            this.state.update(false, false);
            return;
        }
        this.syncStatus.pending[2] = true;
    }

    /**
     * Adds an incoming ticket to the live state unless an equal ticket that is at least as new is
     * already there, removing some older matches first, then re-derives the stored "activeVoucher"
     * from the active ticket.
     */
    @Subscribe
    public final void onTicketPurchased(SessionEvents.TicketEvent ticketEvent) {
        Ticket ticket = ticketEvent.ticket;
        SyncState syncState = this.state;
        boolean z = true;
        // Null slots are skipped; every path that removes a ticket breaks out at once, so the loop
        // never continues over a changed collection.
        for (Ticket next : syncState.tickets) {
            if (next == null) {
                continue;
            }
            // Equal ticket: kept when the incoming one is not newer, and the loop keeps scanning;
            // replaced when it is newer.
            if (next.equals(ticket)) {
                z = false;
                if (!ticket.isNewerThan(next)) {
                    continue;
                }
                syncState.tickets.remove(next);
                z = true;
            } else if (ticket.getIapsAppId().equalsIgnoreCase("f-secure.key.android") && next.getIapsAppId().equalsIgnoreCase("f-secure.key.android")) {
                if (!next.getProduct().equalsIgnoreCase(ticket.getProduct()) || !ticket.isNewerThan(next)) {
                    continue;
                }
                syncState.tickets.remove(next);
            } else {
                // Other app ids: a ticket with the same app id and the same time string is dropped
                // in favour of the incoming one, with no age check.
                if (!next.getIapsAppId().equalsIgnoreCase(ticket.getIapsAppId()) || !next.getTime().equalsIgnoreCase(ticket.getTime())) {
                    continue;
                }
                syncState.tickets.remove(next);
            }
            break;
        }
        // Adding posts LocalChangeEvent, which onLocalChanged turns into updateSubscription when
        // unlocked, and a TicketsUpdatedEvent with the registry's tickets.
        if (z) {
            syncState.tickets.add(ticket);
            BusProvider.getInstance().post(new LocalChangeEvent());
            BusProvider.getInstance().post(new BusEvents.TicketsUpdatedEvent(PurchaseRegistry.getTickets()));
        }
        // A stored voucher that the active ticket no longer carries turns into "premium_to_free",
        // which the next updateSubscription consumes; in every other case the active ticket's
        // voucher id, or "", is stored.
        if (!Preferences.getString("activeVoucher").isEmpty()) {
            Ticket activeTicket = PurchaseRegistry.getActiveTicket();
            String voucherId = activeTicket == null ? "" : activeTicket.getVoucherId();
            if (voucherId.isEmpty()) {
                Preferences.putString("activeVoucher", "premium_to_free");
                return;
            }
        }
        Ticket activeTicket2 = PurchaseRegistry.getActiveTicket();
        Preferences.putString("activeVoucher", activeTicket2 == null ? "" : activeTicket2.getVoucherId());
    }

    /**
     * Persists the state through state.update with the event's changed flag, stamps the last sync
     * time and posts an empty BusEvents; mergePendingEntries posts this event after a merge.
     */
    @Subscribe
    public final void onSyncRequested(SessionEvents.SyncRequestEvent syncRequestEvent) {
        this.state.update(true, syncRequestEvent.changed);
        Preferences.putString("lastsynctime", new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        BusProvider.getInstance().post(new BusEvents(""));
    }

    /**
     * Sends a changed blob and persists it locally. existing with remote sends an update against
     * the known revision, remote alone sends a put with no revision, and without remote no request
     * is made and a push sync starts at once.
     */
    @Subscribe
    public final void onBlobChanged(SessionEvents.BlobChangedEvent blobChangedEvent) {
        if (blobChangedEvent.existing) {
            if (blobChangedEvent.remote) {
                UpdateRequest updateRequest = new UpdateRequest();
                updateRequest.setUser(UserIdentity.getUserUuid());
                updateRequest.setDev(UserIdentity.getDeviceId());
                // Sends the revision this state was based on; the outcomes below include
                // not-on-server and server-has-changes as well as failure and acceptance.
                updateRequest.setOldrev(this.state.revision);
                updateRequest.setData(blobChangedEvent.data);
                HttpClient.getBackendApi().update(updateRequest).enqueue(new Callback<UpdateResponse>() {
                    @Override
                    public final void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                        if (response.isSuccessful()) {
                            UpdateResponse updateResponse = response.body();
                            if (updateResponse != null) {
                                // A failed update goes idle and falls back to UpdateSyncTask,
                                // which posts "syncupdateerror" when done.
                                if (updateResponse.failed()) {
                                    response.raw().request().url();
                                    SyncNotifier syncNotifier = AppSession.this.notifier;
                                    AppSession.this.syncStatus.phase = 3;
                                    AppSession.this.processPending();
                                    BusProvider.getInstance().post(new EntryServiceEvent());
                                    new UpdateSyncTask(AppSession.this).execute(new Void[0]);
                                    return;
                                } else if (updateResponse.notOnServer()) {
                                    AppSession.this.syncStatus.phase = 0;
                                    AppSession.this.advanceSync();
                                    return;
                                } else if (updateResponse.serverHasChanges()) {
                                    AppSession.this.syncStatus.phase = 1;
                                    AppSession.this.fetchRemote();
                                    return;
                                } else if (!updateResponse.failed()) {
                                    AppSession.this.state.revision = updateResponse.getRevision();
                                    Preferences.putInt("records_revision", updateResponse.getRevision());
                                    BusProvider.getInstance().post(new EntryServiceEvent());
                                    new PushSyncTask(AppSession.this).execute(new Void[0]);
                                    AppSession.this.syncStatus.phase = 3;
                                    AppSession.this.processPending();
                                    return;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        // Non-2xx responses take the same fallback as a failed body.
                        AppSession.this.syncStatus.phase = 3;
                        AppSession.this.processPending();
                        BusProvider.getInstance().post(new EntryServiceEvent());
                        new UpdateSyncTask(AppSession.this).execute(new Void[0]);
                    }

                    @Override
                    public final void onFailure(Call<UpdateResponse> call, Throwable th) {
                        AppSession.this.syncStatus.phase = 3;
                        AppSession.this.processPending();
                        BusProvider.getInstance().post(new EntryServiceEvent());
                        new UpdateSyncTask(AppSession.this).execute(new Void[0]);
                    }
                });
            } else {
                // Local-only change: nothing is sent, the push sync runs and the sync goes idle
                // right away.
                BusProvider.getInstance().post(new EntryServiceEvent());
                new PushSyncTask(AppSession.this).execute(new Void[0]);
                this.syncStatus.phase = 3;
                processPending();
            }
        } else if (blobChangedEvent.remote) {
            // First upload: a put carries no old revision, and the revision it returns becomes the
            // local one.
            PutRequest putRequest = new PutRequest();
            putRequest.setUser(UserIdentity.getUserUuid());
            putRequest.setDev(UserIdentity.getDeviceId());
            putRequest.setData(blobChangedEvent.data);
            HttpClient.getBackendApi().put(putRequest).enqueue(new Callback<PutResponse>() {
                @Override
                public final void onResponse(Call<PutResponse> call, Response<PutResponse> response) {
                    if (response.isSuccessful()) {
                        PutResponse putResponse = response.body();
                        if (putResponse != null) {
                            if (putResponse.failed()) {
                                response.raw().request().url();
                                SyncNotifier syncNotifier = AppSession.this.notifier;
                                AppSession.this.syncStatus.phase = 3;
                                AppSession.this.processPending();
                                return;
                            }
                            AppSession.this.state.revision = putResponse.getRevision();
                            Preferences.putInt("records_revision", putResponse.getRevision());
                            AppSession.this.syncStatus.phase = 3;
                            AppSession.this.processPending();
                            return;
                        }
                        return;
                    }
                    AppSession.this.syncStatus.phase = 3;
                    AppSession.this.processPending();
                }

                @Override
                public final void onFailure(Call<PutResponse> call, Throwable th) {
                    AppSession.this.syncStatus.phase = 3;
                    AppSession.this.processPending();
                }
            });
        } else {
            BusProvider.getInstance().post(new EntryServiceEvent());
            new PushSyncTask(AppSession.this).execute(new Void[0]);
            this.syncStatus.phase = 3;
            processPending();
        }
        // These writes run before any response arrives, so for the remote branches
        // records_revision first gets the old revision and is overwritten when the callback stores
        // the new one.
        Preferences.putString("records", blobChangedEvent.data);
        Preferences.putInt("records_revision", this.state.revision);
        // Counts of entries and tickets go to analytics; a JSONException here is only reported.
        JSONObject stats = new JSONObject();
        try {
            stats.put("Entries", this.state.entries.size());
            stats.put("Tickets", this.state.tickets.size());
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        AnalyticsTracker.send(new RecordStatsEvent(UserIdentity.getVersion(), stats));
    }

    /**
     * A local change only matters once unlocked; then the subscription state is recomputed, which
     * queues if another sync operation holds the phase.
     */
    @Subscribe
    public final void onLocalChanged(LocalChangeEvent localChangeEvent) {
        boolean unlocked;
        if (this.masterPassword != null) {
            unlocked = true;
        } else {
            unlocked = false;
        }
        if (unlocked) {
            updateSubscription();
        }
    }

    /**
     * The password is derived together with the blob's salt. merge picks merging (true) or
     * full replacement (false) once the entries are decrypted.
     */
    public final void applyBlob(String password, Blob blob, SyncState syncState, boolean merge) {
        // The passed state becomes the staging target; from loadRecords it is this.state itself,
        // so staging and live state share one object.
        this.stagingState = syncState;
        this.stagingState.salt = blob.getSalt();
        CryptoHelper.deriveKey(password, blob.getSalt(), new UnlockCallback(this, blob, merge, password));
    }

    /**
     * Picks where entry decryption runs. More than 200 pending entries start a background chain
     * (ApplyRunnable) that decrypts up to 200 and calls back here; 200 or fewer go to the main
     * looper, where mergePendingEntries decrypts the rest and merges. Example: 450 entries give
     * two background chains of 200, then 50 on the main thread.
     */
    final void applyDecryptedEntries(final boolean merge) {
        if (this.pendingEntries.size() > 200) {
            new Thread(new ApplyRunnable(this, merge)).start();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    AppSession.this.mergePendingEntries(merge);
                }
            });
        }
    }

    // Decrypts the pending entries one by one; once none are left, merges the staged state or adopts it
    final void mergePendingEntries(boolean merge) {
        // Each call decrypts one entry, in HashMap key order, and returns; EntryDecryptCallback
        // calls this method again, so the chain runs until the map is empty.
        if (!this.pendingEntries.isEmpty()) {
            String entryId = this.pendingEntries.keySet().iterator().next();
            String encryptedEntry = this.pendingEntries.remove(entryId);
            CryptoHelper.decrypt(encryptedEntry, new EntryDecryptCallback(this, encryptedEntry, merge, entryId));
            return;
        }
        // Non-merge: staging becomes the live state wholesale.
        if (!merge) {
            this.state = this.stagingState;
            // With no user uuid yet, loadLocalData restores or generates the identifiers before
            // any push; otherwise a push sync starts now.
            if (UserIdentity.getUserUuid().isEmpty()) {
                loadLocalData();
                return;
            }
            BusProvider.getInstance().post(new EntryServiceEvent());
            new PushSyncTask(this).execute(new Void[0]);
            return;
        }
        SyncState current = this.state;
        SyncState staged = this.stagingState;
        // Merge: the live state takes the remote revision so the next upload is sent against it.
        current.revision = staged.revision;
        if (current.blob != null) {
            // The remote idp replaces the local one only when present.
            Object idp = staged.blob.getIdp();
            if (idp != null) {
                current.blob.setIdp(idp);
            }
            String stagedCreatedDate = staged.blob.getCreatedDate();
            String currentCreatedDate = current.blob.getCreatedDate();
            // The later numeric creation stamp wins: local "100" and remote "250" give "250", and
            // a null remote keeps local. Non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            if (currentCreatedDate == null) {
                current.blob.setCreatedDate(stagedCreatedDate);
            } else if (stagedCreatedDate != null && Long.parseLong(stagedCreatedDate) > Long.parseLong(currentCreatedDate)) {
                current.blob.setCreatedDate(stagedCreatedDate);
            }
        }
        String stagedSalt = staged.salt;
        // A different remote salt: the live state adopts it and the remote recovery stamp, its
        // derived data is reset, and MasterPasswordChangedEvent makes onMasterPasswordChanged
        // re-encrypt the saved identifiers under the new salt.
        if (!stagedSalt.equals(current.salt)) {
            current.salt = stagedSalt;
            current.resetDerived();
            current.recoveryCreated = staged.recoveryCreated;
            // An empty or null remote recovery stamp clears the session flag; a present one leaves
            // the flag as the info decryption set it.
            if (current.recoveryCreated == null || current.recoveryCreated.isEmpty()) {
                AppSession.INSTANCE.recoveryCreated = false;
            }
            BusProvider.getInstance().post(new MasterPasswordChangedEvent());
        }
        Collection<Ticket> collection = staged.tickets;
        boolean ticketAdded = false;
        boolean ticketReplaced = false;
        // Remote tickets match local ones by equals, or by same app id and same time; a newer
        // match replaces the local one and an unmatched one is added.
        for (Ticket next : collection) {
            Ticket existing = null;
            for (Ticket next2 : current.tickets) {
                if (next2.equals(next) || (next2.getIapsAppId().equalsIgnoreCase(next.getIapsAppId()) && next2.getTime().equalsIgnoreCase(next.getTime()))) {
                    existing = next2;
                    break;
                }
            }
            if (existing != null) {
                if (next.isNewerThan(existing)) {
                    current.tickets.remove(existing);
                    current.tickets.add(next);
                    ticketReplaced = true;
                }
            } else {
                current.tickets.add(next);
                ticketAdded = true;
            }
        }
        // Only replacements post TicketsUpdatedEvent; additions instead make the final
        // SyncRequestEvent report a change.
        if (ticketReplaced) {
            BusProvider.getInstance().post(new BusEvents.TicketsUpdatedEvent(PurchaseRegistry.getTickets()));
        }
        // Same voucher rule as onTicketPurchased: a stale stored voucher becomes
        // "premium_to_free", otherwise the active ticket's voucher id or "" is stored.
        if (!Preferences.getString("activeVoucher").isEmpty()) {
            Ticket activeTicket = PurchaseRegistry.getActiveTicket();
            if ((activeTicket == null ? "" : activeTicket.getVoucherId()).isEmpty()) {
                Preferences.putString("activeVoucher", "premium_to_free");
            } else {
                Ticket activeTicket2 = PurchaseRegistry.getActiveTicket();
                Preferences.putString("activeVoucher", activeTicket2 == null ? "" : activeTicket2.getVoucherId());
            }
        } else {
            Ticket activeTicket2 = PurchaseRegistry.getActiveTicket();
            Preferences.putString("activeVoucher", activeTicket2 == null ? "" : activeTicket2.getVoucherId());
        }
        Collection<Entry> stagedEntries = staged.entries;
        // Starts true when any local entry is missing from the remote list, so the sync request
        // below carries changed = true.
        boolean changed = !stagedEntries.containsAll(current.entries);
        ArrayList<Entry> reencrypt = new ArrayList<>();
        ArrayList<Entry> favoritesToAdd = new ArrayList<>();
        for (Entry next3 : stagedEntries) {
            // Entries are matched with contains and indexOf, so Entry equality decides which local
            // entry a remote one replaces.
            if (current.entries.contains(next3)) {
                int index = current.entries.indexOf(next3);
                Entry entry = current.entries.get(index);
                // Equal content needs no action; the checks below only run when content differs.
                if (!SyncState.isSameContent(entry, next3)) {
                    // Same revision but different content: the remote entry takes the slot, and
                    // the replaced local object, with its ciphertext cleared, is queued for
                    // updateEntries.
                    if (SyncState.isSameContent(entry, next3) ? false : entry.getRev().equals(next3.getRev())) {
                        current.entries.set(index, next3);
                        entry.setEncrypted(null);
                        reencrypt.add(entry);
                        continue;
                    }
                    // Revisions compare as integers, an unparsable one counting as 0: local "5"
                    // against remote "3" keeps local and marks a change; local "abc" against
                    // remote "2" compares 0 with 2 and takes remote.
                    int localRevision = 0;
                    int remoteRevision = 0;
                    try {
                        localRevision = Integer.parseInt(entry.getRev());
                    } catch (Exception e) {
                        // an unparsable revision counts as 0
                    }
                    try {
                        remoteRevision = Integer.parseInt(next3.getRev());
                    } catch (Exception e2) {
                        // an unparsable revision counts as 0
                    }
                    if (localRevision > remoteRevision) {
                        changed = true;
                        continue;
                    }
                    current.entries.set(index, next3);
                    boolean favoriteSynced;
                    // Reconciles FavoritesStore with the remote favorite value; an entry whose
                    // lookup comes back null is collected in favoritesToAdd.
                    if (entry.getFavorite() == 0L && next3.getFavorite() != 0L) {
                        favoriteSynced = FavoritesStore.lookup(next3.getId()) != null;
                    } else if (entry.getFavorite() != 0L && next3.getFavorite() == 0L) {
                        FavoritesStore.remove(entry.getId());
                        favoriteSynced = true;
                    } else if (entry.getFavorite() != 0L && next3.getFavorite() != 0L) {
                        // Both favorite: when the values differ, the old id is removed from the
                        // store and looked up again; an entry the store does not contain counts as
                        // synced only if lookup finds it.
                        if (FavoritesStore.contains(entry.getId())) {
                            if (entry.getFavorite() != next3.getFavorite()) {
                                FavoritesStore.remove(entry.getId());
                                FavoritesStore.lookup(next3.getId());
                            }
                            favoriteSynced = true;
                        } else {
                            favoriteSynced = FavoritesStore.lookup(next3.getId()) != null;
                        }
                    } else {
                        favoriteSynced = true;
                    }
                    if (!favoriteSynced) {
                        favoritesToAdd.add(next3);
                    }
                }
                continue;
            }
            // A remote entry with no local match is appended, and a favorite one that lookup
            // cannot find is collected.
            current.entries.add(next3);
            if (next3.getFavorite() != 0L && FavoritesStore.lookup(next3.getId()) == null) {
                favoritesToAdd.add(next3);
            }
        }
        // Without re-encryption work, favorites are added directly and the SyncRequestEvent tells
        // onSyncRequested whether anything changed; with such work, updateEntries takes both lists
        // and no sync request is posted here.
        if (reencrypt.size() == 0) {
            if (!favoritesToAdd.isEmpty()) {
                current.addEntries(favoritesToAdd);
            }
            BusProvider.getInstance().post(new SessionEvents.SyncRequestEvent(changed || ticketAdded));
            AnalyticsTracker.report("blob-merge", null, null, false);
        } else {
            current.updateEntries(reencrypt, favoritesToAdd);
        }
        // Clears only the staged collection; the merged Entry objects stay referenced from the
        // live state.
        stagedEntries.clear();
    }

    /**
     * Builds an Entry from decrypted JSON, copying each key that is present. A null input returns
     * null; a JSONException stops parsing and returns the fields read so far.
     */
    final Entry parseEntry(String str, String str2) {
        Entry entry = new Entry();
        if (str == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("service")) {
                entry.setService(jSONObject.getString("service"));
            }
            if (jSONObject.has("url")) {
                entry.setUrl(jSONObject.getString("url"));
            }
            // Missing autofill, createdDate, modifiedDate and passwordModifiedDate values are
            // copied from the entry with the same id in the live state via findEntry, so a payload
            // without them keeps the local values.
            if (jSONObject.has("autofillAndroid")) {
                entry.setAppId(jSONObject.getString("autofillAndroid"));
            } else {
                Entry findEntry = findEntry(str2);
                if (findEntry != null) {
                    entry.setAppId(findEntry.getAppId());
                }
            }
            if (jSONObject.has("autofilliOS")) {
                entry.setiOSId(jSONObject.getString("autofilliOS"));
            }
            if (jSONObject.has("username")) {
                entry.setUsername(jSONObject.getString("username"));
            }
            if (jSONObject.has("password")) {
                entry.setPassword(jSONObject.getString("password"));
            }
            if (jSONObject.has("notes")) {
                entry.setNotes(jSONObject.getString("notes"));
            }
            if (jSONObject.has("color")) {
                entry.setColor(jSONObject.getString("color"));
            } else {
                // A missing color falls back to a fixed default hex color.
                entry.setColor("#003399");
            }
            if (jSONObject.has("style")) {
                entry.setStyle(jSONObject.getString("style"));
            }
            if (jSONObject.has("rev")) {
                entry.setRev(jSONObject.getString("rev"));
            }
            if (jSONObject.has("creditNumber")) {
                entry.setCreditNumber(jSONObject.getString("creditNumber"));
            }
            if (jSONObject.has("creditCvv")) {
                entry.setCreditCvv(jSONObject.getString("creditCvv"));
            }
            if (jSONObject.has("creditExpiry")) {
                entry.setCreditExpiry(jSONObject.getString("creditExpiry"));
            }
            if (jSONObject.has("type")) {
                entry.setCardType(jSONObject.getInt("type"));
            }
            if (jSONObject.has("favorite")) {
                entry.setFavorite(jSONObject.getInt("favorite"));
            }
            if (jSONObject.has("del")) {
                entry.setDel(jSONObject.getString("del"));
            }
            if (jSONObject.has("passwordList")) {
                entry.setPasswordList(parsePasswordList(jSONObject.getJSONArray("passwordList")));
            }
            if (jSONObject.has("createdDate")) {
                entry.setCreatedDate(jSONObject.getString("createdDate"));
            } else {
                Entry findEntry2 = findEntry(str2);
                if (findEntry2 != null) {
                    entry.setCreatedDate(findEntry2.getCreatedDate());
                }
            }
            if (jSONObject.has("modifiedDate")) {
                entry.setModifiedDate(jSONObject.getString("modifiedDate"));
            } else {
                Entry findEntry3 = findEntry(str2);
                if (findEntry3 != null) {
                    entry.setModifiedDate(findEntry3.getModifiedDate());
                }
            }
            if (jSONObject.has("passwordModifiedDate")) {
                entry.setPasswordModifiedDate(jSONObject.getString("passwordModifiedDate"));
            } else {
                Entry findEntry4 = findEntry(str2);
                if (findEntry4 != null) {
                    entry.setPasswordModifiedDate(findEntry4.getPasswordModifiedDate());
                }
            }
        } catch (JSONException e) {
        }
        return entry;
    }

    /**
     * Each element must hold "password" and "changedate" strings; the first element lacking one
     * ends parsing, and the pairs read before it are returned.
     */
    private static ArrayList<HashMap<String, String>> parsePasswordList(JSONArray jSONArray) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        try {
            int i = 0;
            while (i < jSONArray.length()) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("password", jSONObject2.getString("password"));
                hashMap.put("changedate", jSONObject2.getString("changedate"));
                arrayList.add(hashMap);
                i++;
            }
        } catch (JSONException e) {
        }
        return arrayList;
    }

    /**
     * Looks in the live state, not stagingState; parseEntry relies on this to fall back to local
     * values during a merge.
     */
    public final Entry findEntry(String id) {
        return this.state.getEntry(id);
    }

    /**
     * Restores the user and device ids from the encrypted "localdata" preference, or generates
     * both when it is empty, then starts a push sync.
     */
    final void loadLocalData() {
        String localData = Preferences.getString("localdata");
        if (localData.isEmpty()) {
            // First run: LocalDataLoadCallback takes a generated user uuid, then
            // IdentifiersLoadCallback a device id, and that chain starts the sync and saves the
            // encrypted ids.
            CryptoHelper.generateIdentifiers(new LocalDataLoadCallback(this));
            return;
        }
        CryptoHelper.decrypt(localData, new MessageSink() {
            @Override
            public final void onDecrypted(String str) {
                boolean z;
                // An empty result means the data did not decrypt. With an active ticket a
                // DecryptFailEvent is posted; without one the stored data is dropped and this
                // method runs again, which then regenerates the ids.
                if (str.isEmpty()) {
                    SyncNotifier syncNotifier = AppSession.this.notifier;
                    Ticket activeTicket = PurchaseRegistry.getActiveTicket();
                    String str2;
                    if (activeTicket == null) {
                        str2 = "";
                    } else {
                        Date time = activeTicket.getEndDate().getTime();
                        DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        format.setTimeZone(TimeZone.getDefault());
                        str2 = format.format(time);
                    }
                    if (!str2.isEmpty()) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (z) {
                        BusProvider.getInstance().post(new SessionEvents.DecryptFailEvent("FAIL_DECRIPT"));
                    } else {
                        Preferences.putString("localdata", "");
                        AppSession.this.loadLocalData();
                    }
                    AnalyticsTracker.report("decrypt-data", null, new AnalyticsEvent("error-decrypt-userid", "DECRYPT", AnalyticsEvent.ErrorCategory.OTHER, "Decrypting failed."), false);
                    return;
                }
                SyncNotifier syncNotifier2 = AppSession.this.notifier;
                Identifiers identifiers;
                try {
                    // Gson is tried first; on a syntax error the two ids are read with org.json
                    // instead, and a failure there leaves them null.
                    identifiers = new Gson().fromJson(str, Identifiers.class);
                } catch (JsonSyntaxException e) {
                    identifiers = new Identifiers();
                    try {
                        JSONObject jSONObject = new JSONObject(str);
                        identifiers.setDeviceId(jSONObject.getString("deviceId"));
                        identifiers.setUserUuid(jSONObject.getString("userUuid"));
                    } catch (JSONException e2) {
                    }
                }
                // Null ids leave the current UserIdentity values unchanged.
                if (identifiers.getUserUuid() != null) {
                    UserIdentity.setUserUuid(identifiers.getUserUuid());
                }
                if (identifiers.getDeviceId() != null) {
                    UserIdentity.setDeviceId(identifiers.getDeviceId());
                }
                BusProvider.getInstance().post(new EntryServiceEvent());
                new PushSyncTask(AppSession.this).execute(new Void[0]);
            }
        });
    }

    /**
     * Re-encrypts the saved identifiers after the salt changed: the key is derived from the
     * current master password and the live state's salt, then the user and device ids are
     * encrypted into "localdata". An empty key id stops without changes.
     */
    @Subscribe
    public final void onMasterPasswordChanged(MasterPasswordChangedEvent masterPasswordChangedEvent) {
        CryptoHelper.deriveKey(this.masterPassword, this.state.salt, new MessageSink() {
            @Override
            public final void onKeyDerived(String str) {
                if (str.isEmpty()) {
                    SyncNotifier syncNotifier = AppSession.this.notifier;
                    return;
                }
                Gson gson = new Gson();
                Identifiers identifiers = new Identifiers();
                identifiers.setUserUuid(UserIdentity.getUserUuid());
                identifiers.setDeviceId(UserIdentity.getDeviceId());
                CryptoHelper.encrypt(gson.toJson(identifiers), new SaveLocalDataCallback(AppSession.this));
                // A stored master_password copy kept without fingerprint use is replaced with the
                // current password encrypted by FingerprintKeyVault.
                if (!Preferences.getBoolean("use_fingerprint") && !Preferences.getString("master_password").isEmpty()) {
                    Preferences.putString("master_password", FingerprintKeyVault.encrypt(AppSession.this.masterPassword));
                }
            }
        });
    }

    /**
     * Runs at most one queued operation, in priority order advanceSync, fetchRemote,
     * updateSubscription. Each flag is cleared before its call, so an operation that queues itself
     * again stays queued. Example: pending {true, true, false} runs advanceSync now and leaves the
     * fetch for the next call.
     */
    final void processPending() {
        boolean advancePending = this.syncStatus.pending[0];
        this.syncStatus.pending[0] = false;
        if (advancePending) {
            advanceSync();
            return;
        }
        boolean fetchPending = this.syncStatus.pending[1];
        this.syncStatus.pending[1] = false;
        if (fetchPending) {
            fetchRemote();
            return;
        }
        boolean subscriptionPending = this.syncStatus.pending[2];
        this.syncStatus.pending[2] = false;
        if (subscriptionPending) {
            updateSubscription();
        }
    }

    /**
     * Counts entries not marked deleted; countDeleted counts the rest, so the two add up to the
     * entry count.
     */
    public final int countActive() {
        int i = 0;
        Iterator<Entry> it = this.state.entries.iterator();
        while (it.hasNext()) {
            if (!it.next().isDeleted()) {
                i++;
            }
        }
        return i;
    }

    public final int countDeleted() {
        int i = 0;
        Iterator<Entry> it = this.state.entries.iterator();
        while (it.hasNext()) {
            if (it.next().isDeleted()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Stamps the live state's recovery time in seconds (1234567 ms gives "1234") before
     * updateSubscription, so an update run from here already carries the stamp, then sets the
     * session flag.
     */
    public final void markSynced() {
        this.state.recoveryCreated = (System.currentTimeMillis() / 1000) + "";
        updateSubscription();
        this.recoveryCreated = true;
    }
}
