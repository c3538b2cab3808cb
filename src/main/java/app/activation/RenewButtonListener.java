/*
 * Restarts the dashboard itself on click and asks it to update the subscription.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class RenewButtonListener
  implements View.OnClickListener
{
  /**
   * Set once at construction, so each click sends the count captured then, not a fresh one.
   */
  private int leftDays;
  private DashboardActivity owner;
  
  RenewButtonListener(DashboardActivity activity, int daysLeft)
  {
    owner = activity;
    leftDays = daysLeft;
  }
  
  public final void onClick(View view)
  {
    Intent intent = new Intent(owner, DashboardActivity.class);
    // The vault gets the update flag plus the captured day count.
    intent.putExtra("updatesubscription", true);
    intent.putExtra("leftdays", leftDays);
    owner.startActivity(intent);
  }
}
