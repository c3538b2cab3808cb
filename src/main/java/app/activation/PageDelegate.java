package app.activation;

/**
 * Binds and releases the pages of a DelegatingFragment.
 */
interface PageDelegate {
    void bind(PageViewHolder holder, int index);

    void release();
}
