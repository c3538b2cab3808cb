package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$2
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$2(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    Intent intent = new Intent(owner, LockScreenActivity.class);
    // Starts the lock screen with the boolean LOCK extra set to true.
    intent.putExtra("LOCK", true);
    owner.startActivity(intent);
  }
}
