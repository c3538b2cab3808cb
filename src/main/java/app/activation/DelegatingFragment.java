package app.activation;

/**
 * A {@link PageFragment} that passes binding and releasing of pages to a
 * {@link PageDelegate}.
 */
public class DelegatingFragment extends PageFragment {

    /**
     * Both overrides use delegate directly, so setDelegate must be called before a page is bound
     * or released.
     */
    private PageDelegate delegate;

    void setDelegate(PageDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected final void bindPage(PageViewHolder holder, int index) {
        delegate.bind(holder, index);
    }

    @Override
    protected final void releasePage() {
        delegate.release();
    }
}
