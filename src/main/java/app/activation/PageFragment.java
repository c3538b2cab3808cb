package app.activation;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows pages: binds a page to its holder and releases it.
 */
abstract class PageFragment extends Fragment {
    protected abstract void bindPage(PageViewHolder holder, int index);

    protected abstract void releasePage();
}
