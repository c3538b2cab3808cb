/*
 * On each tap, opens the general help screen from the dashboard. No topic extra is given, so
 * HelpActivity falls back to its general text.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class HelpButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  HelpButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    // Opens HelpActivity with no extras on each tap.
    Intent intent = new Intent(owner, HelpActivity.class);
    owner.startActivity(intent);
  }
}
