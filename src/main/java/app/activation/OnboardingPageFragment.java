/*
 * Builds one page of a three-page introduction. newInstance stores the index in the "page"
 * argument, and onCreateView uses it to pick an image and a heading from two parallel arrays. Only
 * the first heading is formatted with the app name. On API 26 and newer, the second page gets its
 * own image and a hint heading instead.
 */
package app.activation;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Represents a single page of the in-app onboarding introduction,
 * selected via the "page" argument.
 */
public final class OnboardingPageFragment extends BaseFragment {

    /**
     * These parallel arrays are indexed by page, so an index outside 0..2 throws at the image
     * lookup. getPageCount must match their length.
     */
    private static final int[] pageTitles = new int[] { R.string.introduction_title_1, R.string.introduction_title_2, R.string.introduction_title_3 };
    private static final int[] pageImages = new int[] { R.drawable.ic_introduction_1, R.drawable.ic_introduction_2, R.drawable.ic_introduction_3 };

    public OnboardingPageFragment() { }

    public static OnboardingPageFragment newInstance(int index) {
        OnboardingPageFragment frag = new OnboardingPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", index);
        frag.setArguments(arguments);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_introduction_page, container, false);

        ImageView image = layout.findViewById(R.id.image);
        TextView heading = layout.findViewById(R.id.heading);

        // This needs the arguments that newInstance sets; the no-argument constructor alone leaves
        // them null.
        int index = getArguments().getInt("page");
        image.setImageResource(pageImages[index]);
        if (index == 0) {
            // Non-breaking hyphen and space keep the name on one line
            String appName =
                    "Example Vault"
                            .replace('-', '\u2011')
                            .replace(' ', '\u00A0');

            heading.setText(getActivity().getResources().getString(pageTitles[index], appName));
        } else {
            heading.setText(getActivity().getResources().getString(pageTitles[index]));

            // API 26+ shows a different second page
            if (index == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This replaces the image and heading already set for index 1.
                image.setImageResource(R.drawable.ic_introduction_2plus);
                heading.setText(getActivity().getResources().getString(R.string.introduction_title_hint));
            }
        }

        return layout;
    }

    public static int getPageCount() {
        // Fixed at three, the length of both page arrays.
        return 3;
    }
}
