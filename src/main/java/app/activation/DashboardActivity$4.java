package app.activation;

import android.view.View;

final class DashboardActivity$4
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$4(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  /**
   * Same action as DashboardActivity$7: starts BaseActivity2.
   */
  public final void onClick(View paramView)
  {
    BaseActivity2.start(owner);
  }
}
