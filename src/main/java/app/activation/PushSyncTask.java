/*
 * Runs SyncEngine.sync off the main thread and then posts "syncnoerror" on the main thread; every
 * exception and error is caught, so the event is posted whether or not the sync threw.
 */
package app.activation;

import android.os.AsyncTask;

import com.fsecure.key.internal.BusProvider;

final class PushSyncTask extends AsyncTask {
    private AppSession manager;

    PushSyncTask(AppSession session) {
        this.manager = session;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runSyncTask();
    }

    @Override
    protected final void onPostExecute(Object result) {
        BusProvider.getInstance().post(new BusEvents("syncnoerror"));
    }

    private static Void runSyncTask() {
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
