package app.activation;

import android.view.View;

final class DashboardActivity$12
  implements View.OnClickListener
{
  private DashboardActivity owner;
  private String version;
  
  DashboardActivity$12(DashboardActivity paramDashboardActivity, String paramString)
  {
    owner = paramDashboardActivity;
    version = paramString;
  }
  
  /**
   * Saves the accepted version before showing its info and closing the terms dialog.
   */
  public final void onClick(View paramView)
  {
    Preferences.putString("license_term_version", version);
    DashboardActivity.showTermInfo(version);
    DashboardActivity.getTermsDialog(owner).dismiss();
  }
}
