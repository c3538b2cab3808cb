/*
 * Opens SettingsActivity from the dashboard each time the attached view is clicked, passing only
 * the target class.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class SettingsButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  SettingsButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    owner.startActivity(new Intent(owner, SettingsActivity.class));
  }
}
