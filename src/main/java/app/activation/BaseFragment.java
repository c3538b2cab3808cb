package app.activation;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that StartupActivity shows; activity is that host (null in another one).
 */
public abstract class BaseFragment extends Fragment {
    StartupActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StartupActivity) {
            activity = (StartupActivity) context;
        }
    }

    public String getTitle(Context context) {
        return null;
    }

    /** One tag per fragment class. */
    public String getFragmentTag(Context context) {
        return getClass().getName();
    }
}
