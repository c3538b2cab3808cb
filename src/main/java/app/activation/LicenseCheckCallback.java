/*
 * Handles a license check result: success marks the dashboard's license as checked and refreshes
 * its state.
 */
package app.activation;

import com.fsecure.key.internal.pojo.Ticket;

final class LicenseCheckCallback
  implements ResultCallback
{
  private DashboardActivity owner;
  
  LicenseCheckCallback(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onError(String error)
  {
    // Only the error string "2", matched ignoring case, is handled; any other error leaves the
    // dashboard unchanged.
    if (error.equalsIgnoreCase("2"))
    {
      DashboardActivity.setLicenseChecked(owner, false);
      owner.updateLicenseView(false);
      DashboardActivity.refreshState();
      Ticket ticket = PurchaseRegistry.getTicket();
      // With no ticket stored, the license state is checked again.
      if (ticket == null) {
        DashboardActivity.checkLicenseState(owner);
      }
    }
  }
  
  public final void onSuccess(Object result)
  {
    DashboardActivity.setLicenseChecked(owner, true);
    DashboardActivity.refreshState();
  }
}
