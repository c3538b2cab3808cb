/*
 * Continues a submit that had no device id. When identifier generation reports a non-empty id, it
 * stores that id and sends the same join request as the activity's click handler, using the
 * activity's password field and button.
 */
package app.activation;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;

/**
 * Receives the newly obtained device id through onIdGenerated. An empty message does nothing, so the
 * submit button stays as the click handler left it.
 */
final class RetryCallback extends MessageSink {
	private ConnectDevicesActivity activity;

	RetryCallback(ConnectDevicesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onIdGenerated(String message) {
		if (!message.isEmpty()) {
			// The id is stored before the request is built, so the device check below finds it and
			// sets the dev field.
			UserIdentity.setDeviceId(message);
			activity.showProgressDialog(R.string.progress_sync_title, activity.getString(R.string.progress_sync_message));
			String password = activity.passwordField.getText().toString();
			// An empty token closes the dialog and restores the button without sending anything.
			if (password.isEmpty()) {
				activity.dismissProgressDialog();
				activity.submitButton.setEnabled(true);
			} else {
				JoinGetCallback loadingCallback = new JoinGetCallback(
						AppSession.getInstance(), new ConnectCallback(activity)
				);
				JoinGetRequest req = new JoinGetRequest();
				req.setToken(password);
				if (!UserIdentity.getUserUuid().isEmpty()) {
					req.setUser(UserIdentity.getUserUuid());
				}
				if (!UserIdentity.getDeviceId().isEmpty()) {
					req.setDev(UserIdentity.getDeviceId());
				}
				Preferences.getString("referral_stored");
				MainApplication.getAppContext();

				req.setConstraint_id("51948");
				HttpClient.getBackendApi().joinGet(req).enqueue(loadingCallback);
			}
		}
	}
}
