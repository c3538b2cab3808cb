/*
 * Records acceptance of a terms version on click: it stores the version given at construction,
 * shows it on the dashboard, then dismisses the terms dialog.
 */
package app.activation;

import android.view.View;

final class AcceptTermsListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  private String version;
  
  AcceptTermsListener(DashboardActivity activity, String acceptedVersion)
  {
    owner = activity;
    version = acceptedVersion;
  }
  
  public final void onClick(View view)
  {
    Preferences.putString("license_term_version", version);
    DashboardActivity.showTermInfo(version);
    DashboardActivity.getTermsDialog(owner).dismiss();
  }
}
