package app.activation;

import android.content.Intent;
import android.view.View;

final class DashboardActivity$25
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  DashboardActivity$25(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onClick(View paramView)
  {
    // Opens HelpActivity with no extras on each tap.
    Intent intent = new Intent(owner, HelpActivity.class);
    owner.startActivity(intent);
  }
}
