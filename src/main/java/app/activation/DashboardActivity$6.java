package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$6
  implements View.OnClickListener
{
  /**
   * Day count fixed when the listener is built; later clicks reuse it.
   */
  private int leftDays;
  private DashboardActivity owner;
  
  DashboardActivity$6(DashboardActivity paramDashboardActivity, int paramInt)
  {
    owner = paramDashboardActivity;
    leftDays = paramInt;
  }
  
  public final void onClick(View paramView)
  {
    Intent intent = new Intent(owner, DashboardActivity.class);
    // The vault gets the update flag plus the captured day count.
    intent.putExtra("updatesubscription", true);
    intent.putExtra("leftdays", leftDays);
    owner.startActivity(intent);
  }
}
