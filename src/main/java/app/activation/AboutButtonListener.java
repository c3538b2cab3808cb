/*
 * Opens the about screen: each click on the attached view starts AboutActivity from the dashboard.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class AboutButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  AboutButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    owner.startActivity(new Intent(owner, AboutActivity.class));
  }
}
