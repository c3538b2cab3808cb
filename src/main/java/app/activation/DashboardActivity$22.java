package app.activation;

import android.view.View;

final class DashboardActivity$22
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$22(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    DrawerController drawer = DashboardActivity.getDrawer(owner);
    // 8388611 is Gravity.START; the layout must hold a drawer on that edge, or the click throws.
    View localView = drawer.findDrawer(8388611);
    if (localView != null)
    {
      drawer.closeDrawer(localView);
      return;
    }
    throw new IllegalArgumentException("No drawer view found with gravity LEFT");
  }
}
