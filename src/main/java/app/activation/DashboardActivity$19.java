package app.activation;

import android.app.Activity;

final class DashboardActivity$19
  extends DrawerToggle
{
  private DashboardActivity owner;
  
  DashboardActivity$19(DashboardActivity paramDashboardActivity, Activity paramActivity, DrawerController paramDrawerController)
  {
    super(paramActivity, paramDrawerController);
    owner = paramDashboardActivity;
  }
  
  /**
   * Both open and close rebuild the options menu for the new drawer state.
   */
  public final void onDrawerClosed()
  {
    owner.supportInvalidateOptionsMenu();
  }
  
  public final void onDrawerOpened()
  {
    owner.supportInvalidateOptionsMenu();
  }
}
