/*
 * Content screen titled with the settings string; its text shows the last sync time from the
 * "lastsynctime" preference.
 */
package app.activation;

import android.widget.TextView;

/** Shows when the vault was last synced. */
public final class SettingsActivity extends ContentViewActivity {
    @Override
    protected void loadContentViews() {
        setTitle(R.string.settings_title);
        ((TextView) findViewById(R.id.contentText)).setText(getString(R.string.settings_last_sync, Preferences.getString("lastsynctime")));
    }

    @Override
    public String getUpstreamViewName() {
        return null;
    }
}
