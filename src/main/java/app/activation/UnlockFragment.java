/*
 * Shows the unlock message in a plain text view and turns the host's floating button into the next
 * step. That step opens DashboardActivity and then finishes the hosting activity.
 */
package app.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown while the session is unlocked; next step: the vault.
 */
public final class UnlockFragment extends BaseFragment {
    static UnlockFragment newInstance() {
        return new UnlockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        message.setText(R.string.startup_unlock_message);
        View next = activity.findViewById(R.id.fab_button);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DashboardActivity.class));
                // Finishing the host after starting the dashboard keeps back navigation from
                // returning to this startup screen.
                activity.finish();
            }
        });
        return message;
    }
}
