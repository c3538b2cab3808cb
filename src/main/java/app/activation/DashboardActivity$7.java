package app.activation;

import android.view.View;

final class DashboardActivity$7
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$7(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Same action as DashboardActivity$4: starts BaseActivity2.
    BaseActivity2.start(owner);
  }
}
