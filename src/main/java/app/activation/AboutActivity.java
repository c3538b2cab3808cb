/*
 * Fills the about screen's title and text with the app version; its null view name keeps its start
 * out of analytics.
 */
package app.activation;

import android.widget.TextView;

/** Shows the app's version. */
public final class AboutActivity extends ContentViewActivity {
    @Override
    protected void loadContentViews() {
        setTitle(R.string.about_title);
        ((TextView) findViewById(R.id.contentText)).setText(getString(R.string.about_version, UserIdentity.getVersion()));
    }

    @Override
    public String getUpstreamViewName() {
        return null;
    }
}
