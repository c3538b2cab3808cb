package app.activation;

import android.view.View;

final class BuyButtonListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  BuyButtonListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  /**
   * Same action as BuyBannerListener: opens the purchase screen.
   */
  public final void onClick(View view)
  {
    BaseBillingActivity.start(owner);
  }
}
