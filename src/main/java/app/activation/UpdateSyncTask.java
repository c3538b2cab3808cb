/*
 * Runs SyncEngine.sync off the main thread after a failed blob update and then posts
 * "syncupdateerror" on the main thread; every exception and error is caught, so the event follows
 * either way.
 */
package app.activation;

import android.os.AsyncTask;

import com.fsecure.key.internal.BusProvider;

final class UpdateSyncTask extends AsyncTask {
    private AppSession manager;

    UpdateSyncTask(AppSession session) {
        this.manager = session;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runUpdateTask();
    }

    @Override
    protected final void onPostExecute(Object result) {
        BusProvider.getInstance().post(new BusEvents("syncupdateerror"));
    }

    private static Void runUpdateTask() {
        try {
            SyncEngine.sync();
        } catch (Exception e) {
            // sync failures are ignored
        } catch (Throwable th) {
            // sync failures are ignored
        }
        return null;
    }
}
