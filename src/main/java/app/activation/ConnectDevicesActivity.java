/*
 * Base screen where the user enters a token to connect devices. The submit handler sends a
 * JoinGetRequest with a ConnectCallback inside a JoinGetCallback; when no device id exists yet,
 * RetryCallback sends it after an id is generated. Outcomes arrive through the @Subscribe
 * handlers, and connectRequested, set by MasterPasswordChangedEvent, decides whether a result
 * counts as a finished connect. With fingerprint use on, a correct password waits in
 * pendingPassword for a BiometricAuthFragment that is attached on resume and removed on pause.
 * Subclasses supply the anchor view for error snackbars.
 */
package app.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Abstract base for activities that connect other devices.
 */
public abstract class ConnectDevicesActivity extends LockAwareActivity implements BiometricAuthFragment.BiometricListener {

	/**
	 * Package-private because RetryCallback also reads the token from it.
	 */
	EditText passwordField;

	/**
	 * Package-private so ConnectCallback and RetryCallback can re-enable it.
	 */
	Button submitButton;

	/**
	 * Gates the result handlers. Until a MasterPasswordChangedEvent arrives, result events only
	 * close the progress dialog, and onDeviceConnectResult also re-enables the form, as it does
	 * for an error result afterwards.
	 */
	private boolean connectRequested = false;
	/**
	 * Read from the "recoverycreated" extra. Together with connectRequested it picks the longer
	 * recovery message in showMessageSnackbar.
	 */
	private boolean recoveryCreated = false;
	/**
	 * Password waiting for biometric enrolment; empty means none. While it is non-empty and
	 * fingerprint use is on, onResume re-attaches the fragment and onDestroy blanks the stored
	 * master_password.
	 */
	private String pendingPassword = "";
	/**
	 * The biometric fragment currently attached, or null. onPause removes it and clears this
	 * field.
	 */
	private BiometricAuthFragment fingerprintDialog;

	@Override
	protected void loadContentViews() {
		Intent intentIn = getIntent();
		if (intentIn != null) {
			// The extra defaults to false when it is absent.
			recoveryCreated = intentIn.getBooleanExtra("recoverycreated", false);
		}
		TextView subheader = (TextView) findViewById(R.id.subheaderText);
		passwordField  = (EditText) findViewById(R.id.passwordField);
		submitButton = (Button) findViewById(R.id.sendPasswordButton);

		AppSession session = AppSession.getInstance();
		// The subheader changes only when records are missing and a non-empty referral id is
		// stored.
		if(session.isRecordsMissing()) {
			String referralId = Preferences.getString("referral_stored");
			if (referralId != null && !referralId.isEmpty()) {
				subheader.setText(getResources().getString(R.string.welcoming_invited_user));
			}
		}

		submitButton.setOnClickListener(v -> {
			// Disabled to block double submits. Paths that send nothing re-enable it, and so does
			// ConnectCallback.onError.
			submitButton.setEnabled(false);
			// With no device id, identifiers are generated first, and RetryCallback repeats the
			// send below once an id arrives.
			if(UserIdentity.getDeviceId().isEmpty()) {
				CryptoHelper.generateIdentifiers(new RetryCallback(ConnectDevicesActivity.this));
			} else {
				showProgressDialog(R.string.progress_sync_title, getString(R.string.progress_sync_message));
				String password = passwordField.getText().toString();
				// An empty token closes the dialog just shown and restores the button without
				// sending anything.
				if(password.isEmpty()) {
					dismissProgressDialog();
					submitButton.setEnabled(true);
				} else {
					JoinGetCallback loadingCallback = new JoinGetCallback(
							AppSession.getInstance(), new ConnectCallback(ConnectDevicesActivity.this)
					);
					JoinGetRequest req = new JoinGetRequest();
					req.setToken(password);
					// User and device are set only when non-empty, so otherwise the request leaves
					// them out.
					if(!UserIdentity.getUserUuid().isEmpty()) {
						req.setUser(UserIdentity.getUserUuid());
					}
					if(!UserIdentity.getDeviceId().isEmpty()) {
						req.setDev(UserIdentity.getDeviceId());
					}
					Preferences.getString("referral_stored");
					MainApplication.getAppContext();
					req.setConstraint_id("51948");
					// The form stays disabled after this until a callback or a result handler
					// re-enables it.
					HttpClient.getBackendApi().joinGet(req).enqueue(loadingCallback);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// This re-attaches the fragment that onPause removed, so enrolment of a pending password
		// resumes.
		if(!pendingPassword.isEmpty() && Preferences.getBoolean("use_fingerprint")) {
			fingerprintDialog = BiometricAuthFragment.newInstance(pendingPassword);
			FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), fingerprintDialog);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(fingerprintDialog != null) {
			BiometricAuthFragment dialog = fingerprintDialog;
			// Remove the fingerprint fragment if it is still attached
			if (dialog.getFragmentManager() != null) {
				// commitAllowingStateLoss does not throw if the state has already been saved.
				dialog.requireFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
			}
			fingerprintDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If enrolment never finished, the stored master password is blanked as the screen goes
		// away.
		if(!pendingPassword.isEmpty() && Preferences.getBoolean("use_fingerprint")) {
			Preferences.putString("master_password", "");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.setup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_help:
				Intent intent = new Intent(ConnectDevicesActivity.this, HelpActivity.class);
				intent.putExtra("topic", R.id.help_topic_no_laptop);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks that devices are being connected and logs the analytics event.
	 */
	@Subscribe
	public void onDevicesConnectRequested(MasterPasswordChangedEvent event) {
		connectRequested = true;
		// Reported with no error event, as a plain connect step.
		AnalyticsTracker.report("connect-devices", null, null, false);
	}

	@Subscribe
	public void onMasterPasswordRequired(final BusEvents.BlobSyncEvent event) {
		// The sync progress is closed so the password box is not hidden behind it.
		dismissProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inflated without attaching, because the dialog builder attaches the view.
		View dialoglayout = getLayoutInflater().inflate(R.layout.layout_decrypt_box, (ViewGroup) findViewById(R.id.layout_dialog), false);
		builder.setView(dialoglayout);
		final AlertDialog dialog = builder.create();
		final EditText passwordInput = (EditText)dialoglayout.findViewById(R.id.decryptPasswordField);
		dialoglayout.findViewById(R.id.decryptButton).setOnClickListener(v -> {
			AppSession session = AppSession.getInstance();
			String pw = passwordInput.getText().toString();
			dialog.dismiss();

			// Shown before applyBlob, whose answer (another box on a wrong password) may come at once.
			showProgressDialog(R.string.progress_sync_title, getString(R.string.progress_sync_message));
			session.applyBlob(pw, event.blob, event.state, true);
		});
		dialog.show();

		// The wrong-password event is reported each time the box is shown.
		AnalyticsEvent error = new AnalyticsEvent("error-connect-devices", "WRONGMP", AnalyticsEvent.ErrorCategory.USER, "Incorrect master password.");
		AnalyticsTracker.report("connect-devices", null, error, false);
	}

	@Subscribe
	public void onCorrectPassword(SessionEvents.PasswordEvent event) {
		// With fingerprint use off, nothing happens here, and finishing is left to the snackbar
		// dismissal.
		if(Preferences.getBoolean("use_fingerprint")) {
			fingerprintDialog = BiometricAuthFragment.newInstance(event.password);
			FingerprintCipherHelper.attachFingerprintFragment(getSupportFragmentManager(), fingerprintDialog);
			pendingPassword = event.password;
		}
	}

	@Override
	public void onBiometricConfirmedOrCancelled(String cipherText) {
		// Clearing it stops onResume and onDestroy from acting on the password.
		if(!pendingPassword.isEmpty()) {
			pendingPassword = "";
		}
		// Confirming and cancelling both end the screen with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBiometricChanged(String password) {
		// The fingerprint set changed and the key is gone: warn. Leaving the screen blanks the
		// pending password (onDestroy).
		showSecurityAlertForFingerprintChange(getAnchorView());
	}

	@Subscribe
	public void onDeviceConnectFinished(EntryServiceEvent event) {
		// The dialog closes for every event, even one that arrives before a connect was requested.
		dismissProgressDialog();
		if (!connectRequested) {
			return;
		}
		dismissProgressDialog();
		// Jelly Bean and newer show the snackbar and finish on dismissal; older versions toast and
		// finish at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			showMessageSnackbar();
		} else {
			Toast.makeText(this, getString(R.string.devices_connected), Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Subscribe
	public void onLocalDataDecryptFailed(SessionEvents.DecryptFailEvent event) {
		if (!event.reason.isEmpty()) {
			// Only the reason "FAIL_DECRIPT" (any case) resets the session; other non-empty
			// reasons are ignored.
			if (event.reason.equalsIgnoreCase("FAIL_DECRIPT")) {
				Toast.makeText(getApplicationContext(), getString(R.string.load_cloud_data_error), Toast.LENGTH_LONG).show();
				AppSession session = AppSession.getInstance();
				// The reset empties the sync state, drops the master password, clears the three
				// pending sync steps with the phase back to idle (3), and ends with RESULT_CANCELED.
				session.state = new SyncState();
				session.masterPassword = null;
				SyncStatus syncStatus = session.syncStatus;
				syncStatus.pending[0] = false;
				syncStatus.pending[1] = false;
				syncStatus.pending[2] = false;
				syncStatus.phase = 3;
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Subscribe
	public void onDeviceConnectResult(BusEvents event) {
		// Not requested, or requested with a non-empty message, restores the form. Only a
		// requested connect with an empty message counts as success.
		if(!connectRequested || !event.message.isEmpty()) {
			dismissProgressDialog();
			submitButton.setEnabled(true);
			return;
		}
		if (event.message.isEmpty()) {
			dismissProgressDialog();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				showMessageSnackbar();
			} else {
				Toast.makeText(this, getString(R.string.devices_connected), Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void showMessageSnackbar() {
		String message = getString(R.string.devices_connected);
		int duration = 2000;
		// The recovery message shows for 8000 ms, and the plain one for 2000 ms. setDuration below
		// replaces the LENGTH_LONG passed at creation.
		if (connectRequested && recoveryCreated) {
			message = getResources().getString(R.string.devices_connected_recovery_created, "Example Vault");
			duration = 8000;
		}
		BaseTransientBottomBar snackbar = SnackbarHelper.make(
				this.findViewById(R.id.coordinatorLayout),
				message,
				BaseTransientBottomBar.LENGTH_LONG
		);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(ContextCompat.getColor(this, R.color.color_white));
		// Six lines leave room for the longer recovery message.
		textView.setMaxLines(6);
		snackbar.setDuration(duration);
		((SnackbarHelper) snackbar).show();
		// The activity finishes once the message is dismissed, unless biometrics are enabled.
		// Finishing is then left to onBiometricConfirmedOrCancelled.
		snackbar.addCallback(new SnackbarHelper.Callback() {
			@Override
			public void onShown() {
			}

			@Override
			public void onDismissed() {
				// With fingerprint use on, the activity stays open after dismissal.
				if (!Preferences.getBoolean("use_fingerprint")) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * Returns the view used to anchor error snackbars.
	 */
	protected abstract View getAnchorView();
}
