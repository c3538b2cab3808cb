package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$5
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$5(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Opens the settings screen with a plain intent and no extras.
    owner.startActivity(new Intent(owner, SettingsActivity.class));
  }
}
