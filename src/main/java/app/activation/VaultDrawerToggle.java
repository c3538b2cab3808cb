/*
 * Makes the dashboard rebuild its options menu each time the drawer finishes opening or closing;
 * the host and drawer are passed to DrawerToggle.
 */
package app.activation;

import android.app.Activity;

final class VaultDrawerToggle
  extends DrawerToggle
{
  private DashboardActivity owner;
  
  VaultDrawerToggle(DashboardActivity activity, Activity host, DrawerController drawer)
  {
    super(host, drawer);
    owner = activity;
  }
  
  public final void onDrawerClosed()
  {
    owner.supportInvalidateOptionsMenu();
  }
  
  public final void onDrawerOpened()
  {
    owner.supportInvalidateOptionsMenu();
  }
}
