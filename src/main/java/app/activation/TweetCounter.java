package app.activation;

import android.widget.TextView;

/** The news screen: shows how many news messages the feed found. */
public final class TweetCounter extends ContentViewActivity {
    // Set by TwitterFeed when it finds news
    static int count;

    @Override
    protected void loadContentViews() {
        setTitle(R.string.news_title);
        TwitterFeed.refresh(false);
        onTweets(null);
    }

    /** Shows the count again once the feed has found it. */
    @Subscribe
    public void onTweets(BusEvents.TweetEvent event) {
        ((TextView) findViewById(R.id.contentText)).setText(getString(R.string.news_count, count));
    }

    @Override
    public String getUpstreamViewName() {
        return null;
    }
}
