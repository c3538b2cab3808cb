/*
 * Opens one of two license screens on click and passes the session's recovery flag along.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class LicenseButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  LicenseButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    Class screen;
    // An empty stored key leads to the new-license screen; any other key leads to the
    // existing-license screen.
    if (PurchaseRegistry.getLicenseKey().isEmpty()) {
      screen = NewLicenseActivity.class;
    } else {
      screen = ExistingLicenseActivity.class;
    }
    Intent intent = new Intent(owner, screen);
    // The flag is read at click time, so the screen gets the session's current value.
    intent.putExtra("recoverycreated", AppSession.getInstance().recoveryCreated);
    owner.startActivity(intent);
  }
}
