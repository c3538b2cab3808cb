package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$24
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$24(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    Class localClass;
    // An empty license key opens the new-license flow, otherwise the existing-license flow.
    if (PurchaseRegistry.getLicenseKey().isEmpty()) {
      localClass = NewLicenseActivity.class;
    } else {
      localClass = ExistingLicenseActivity.class;
    }
    Intent intent = new Intent(owner, localClass);
    // Passes on the session's recovery flag as read at click time.
    intent.putExtra("recoverycreated", AppSession.getInstance().recoveryCreated);
    owner.startActivity(intent);
  }
}
