package app.activation;

import com.fsecure.key.internal.pojo.Ticket;

final class DashboardActivity$16
  implements ResultCallback
{
  private DashboardActivity owner;
  
  DashboardActivity$16(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onError(String paramString)
  {
    // Only error code "2" clears the license state; other errors are ignored.
    if (paramString.equalsIgnoreCase("2"))
    {
      DashboardActivity.setLicenseChecked(owner, false);
      owner.updateLicenseView(false);
      DashboardActivity.refreshState();
      Ticket ticket = PurchaseRegistry.getTicket();
      // Re-checks the license only when no purchase ticket is stored.
      if (ticket == null) {
        DashboardActivity.checkLicenseState(owner);
      }
    }
  }
  
  public final void onSuccess(Object paramObject)
  {
    DashboardActivity.setLicenseChecked(owner, true);
    DashboardActivity.refreshState();
  }
}
