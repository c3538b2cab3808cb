/*
 * Starts the TweetCounter activity from the dashboard whenever the attached view is clicked; no
 * extras are passed.
 */
package app.activation;

import android.content.Intent;
import android.view.View;

final class NewsButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  NewsButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    Intent intent = new Intent(owner, TweetCounter.class);
    owner.startActivity(intent);
  }
}
