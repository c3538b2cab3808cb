/*
 * Opens LockScreenActivity on click and passes the boolean extra "LOCK" set to true.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class LockButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  LockButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    Intent intent = new Intent(owner, LockScreenActivity.class);
    intent.putExtra("LOCK", true);
    owner.startActivity(intent);
  }
}
