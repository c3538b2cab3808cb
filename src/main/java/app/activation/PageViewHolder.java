package app.activation;

/**
 * Holds the views of one page.
 */
final class PageViewHolder {
}
