/*
 * Chooses the first screen at startup. When records are missing, it shows a license fragment if a
 * valid ticket exists and a password info fragment otherwise. When the session holds a master
 * password, it shows an unlock fragment; in any other case it opens the lock screen and finishes.
 * Fragments share one container and back stack. A RESULT_OK from a started activity opens the
 * dashboard with a scale-up from the fab.
 */
package app.activation;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fsecure.key.internal.pojo.Ticket;

public class StartupActivity extends LockAwareActivity {
	@Override
	public int getContentView() {
		return R.layout.activity_startup;
	}

	@Override
	public void loadContentViews() {
		AppSession session = AppSession.getInstance();
		if (session.isRecordsMissing()) {
			Ticket ticket = PurchaseRegistry.getTicket();
			if (ticket == null) {
				ticket = null;
			}
			if ((ticket != null) && (ticket.isValid())) {
				showFragment(LicenseFragment.newInstance());
			}
			else {
				showFragment(PasswordInfoFragment.newInstance());
			}
		} else if (session.masterPassword != null) {
			showFragment(UnlockFragment.newInstance());
		} else {
			Intent intent = new Intent(this, LockScreenActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void showFragment(BaseFragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// A fragment whose tag is already present is not added again, so repeated calls do not
		// stack duplicates.
		if (manager.findFragmentByTag(fragment.getFragmentTag(this)) == null) {
			// replaces the container content
			ft.replace(R.id.contentContainer, fragment, fragment.getFragmentTag(this));
			// fragment-open transition
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Each shown fragment goes on the back stack, which is why onKeyDown checks for a
			// single entry.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager manager = getSupportFragmentManager();
			// Popping the only entry would leave the container empty, so the activity finishes
			// instead.
			if (manager.getBackStackEntryCount() == 1) {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			View fab = findViewById(R.id.fab_button);
			// The animation starts from the fab centre, so a 112x112 fab gives cx = cy = 56.
			int cx = fab.getWidth() / 2;
			int cy = fab.getHeight() / 2;
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.putExtra("LIST", true);

			ActivityOptionsCompat opts = ActivityOptionsCompat.makeScaleUpAnimation(fab, cx, cy, fab.getWidth(), fab.getHeight());
			ActivityNavigator.startWithOptions(this, intent, opts.toBundle());
			ActivityNavigator.finishActivity(this);
		} else {
			// Any other result closes the activity without opening the dashboard.
			ActivityNavigator.finishActivity(this);
		}
	}

	@Override
	public String getUpstreamViewName() {
		return null;
	}
}
