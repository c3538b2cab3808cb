/*
 * Gives lock-aware activities the activity_content layout unless a subclass overrides
 * getContentView.
 */
package app.activation;

public abstract class ContentViewActivity extends LockAwareActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_content;
    }
}
