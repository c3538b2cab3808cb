package app.activation;

import android.widget.TextView;

/**
 * Shows the help for the "topic" id it is started with, or the general help.
 */
public final class HelpActivity extends ContentViewActivity {

    @Override
    protected void loadContentViews() {
        setTitle(R.string.action_help);
        int topic = getIntent().getIntExtra("topic", 0);
        int text = R.string.helpGeneral;
        if (topic == R.id.help_topic_master_password) {
            text = R.string.helpMasterPassword;
        } else if (topic == R.id.help_topic_no_laptop) {
            text = R.string.helpNoLaptop;
        }
        TextView content = findViewById(R.id.contentText);
        content.setText(text);
    }

    @Override
    protected String getUpstreamViewName() {
        return null;
    }
}
