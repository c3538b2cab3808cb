/*
 * Builds a transient bottom bar on Material's base class, inflating the library's snackbar content
 * layout and putting the text in its message view. make first finds a parent by walking up from
 * the given view, then inflates into it, wraps the content and sets the duration; the caller still
 * has to show the bar. Callback forwards shown and dismissed events to methods without arguments.
 */
package app.activation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * A snackbar over Material's bar, with Material's snackbar layout (its text is snackbar_text).
 */
final class SnackbarHelper extends BaseTransientBottomBar<SnackbarHelper> {
    private SnackbarHelper(ViewGroup parent, SnackbarContentLayout content) {
        // The content layout serves both as the bar's content and as its content view callback.
        super(parent, content, content);
    }

    static SnackbarHelper make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        // If findParent found no suitable ancestor, parent is null and this throws, so the view
        // must sit under a FrameLayout or CoordinatorLayout.
        SnackbarContentLayout content = (SnackbarContentLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.design_layout_snackbar_include, parent, false);
        content.getMessageView().setText(text);
        SnackbarHelper snackbar = new SnackbarHelper(parent, content);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /** The nearest CoordinatorLayout above the view, else the window's content frame. */
    private static ViewGroup findParent(View view) {
        // Each FrameLayout met overwrites this, so the outermost one is returned when neither a
        // coordinator nor the content frame is found, and null when there is none.
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            // The walk stops at the hierarchy's root, whose parent is not a View.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    /** Callbacks without the bar and dismiss-event arguments; a bar replaced by the next is not dismissed. */
    abstract static class Callback extends BaseTransientBottomBar.BaseCallback<SnackbarHelper> {
        @Override
        public void onShown(SnackbarHelper snackbar) {
            onShown();
        }

        @Override
        public void onDismissed(SnackbarHelper snackbar, int event) {
            if (event != DISMISS_EVENT_CONSECUTIVE) {
                onDismissed();
            }
        }

        public abstract void onShown();

        public abstract void onDismissed();
    }
}
