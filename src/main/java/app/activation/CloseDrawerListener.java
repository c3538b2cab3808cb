package app.activation;

import android.view.Gravity;
import android.view.View;

final class CloseDrawerListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  CloseDrawerListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    DrawerController drawer = DashboardActivity.getDrawer(owner);
    // The layout must hold a drawer on the start edge, or the click throws.
    View drawerView = drawer.findDrawer(Gravity.START);
    if (drawerView != null)
    {
      drawer.closeDrawer(drawerView);
      return;
    }
    throw new IllegalArgumentException("No drawer view found with gravity LEFT");
  }
}
