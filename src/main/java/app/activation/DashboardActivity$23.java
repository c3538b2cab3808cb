package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$23
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$23(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Opens TweetCounter, which must be declared as an activity.
    Intent intent = new Intent(owner, TweetCounter.class);
    owner.startActivity(intent);
  }
}
