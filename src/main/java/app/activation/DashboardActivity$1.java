package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$1
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$1(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  /**
   * Opens the about screen with a plain intent and no extras.
   */
  public final void onClick(View paramView)
  {
    owner.startActivity(new Intent(owner, AboutActivity.class));
  }
}
