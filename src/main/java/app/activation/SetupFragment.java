/*
 * Shows the setup message in a plain text view. It makes the host's floating button visible as
 * this step's next button, which starts SetupActivity for a result with request code 1.
 */
package app.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Next step: the master password. SetupActivity reports RESULT_OK to StartupActivity, which then
 * opens the vault.
 */
public class SetupFragment extends BaseFragment {
    /**
     * Subclasses can override this to reuse the same button wiring with other text.
     */
    int getMessage() {
        return R.string.startup_setup_message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        message.setText(getMessage());
        // The button is in the hosting activity's layout, so the inherited activity must be set
        // and contain fab_button.
        View next = activity.findViewById(R.id.fab_button);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SetupActivity.class), 1);
            }
        });
        return message;
    }
}
