/*
 * Handles the backend result of a connect request sent from a ConnectDevicesActivity. Success does
 * nothing here; an error closes the progress dialog, re-enables submit, shows a snackbar for six
 * seconds and reports an analytics event.
 */
package app.activation;

/**
 * Handles the backend response of a connect request.
 */
final class ConnectCallback implements ResultCallback {
	private ConnectDevicesActivity activity;

	ConnectCallback(ConnectDevicesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
	}

	@Override
	public void onError(String message) {
		activity.dismissProgressDialog();
		activity.submitButton.setEnabled(true);
		String error = message;
		// Codes "1" and "2" become localized texts, and any other message is shown as given, so
		// "timeout" gives "<sync failed>: timeout".
		if (message.equalsIgnoreCase("1")) {
			error = activity.getResources().getString(R.string.no_data_found);
		} else if (message.equalsIgnoreCase("2")) {
			error = activity.getResources().getString(R.string.error_sync_limit);
		}
		activity.showErrorSnackbar(activity.getAnchorView(),
				activity.getString(R.string.error_sync_failed) + ": " + error, 6000
		);
		// The analytics detail keeps the raw message, not the localized text.
		AnalyticsEvent errorEvent = new AnalyticsEvent("error-connect-devices", "CONNECT", AnalyticsEvent.ErrorCategory.OTHER, "Sync error: " + message);
		AnalyticsTracker.report("connect-devices", null, errorEvent, false);
	}
}
