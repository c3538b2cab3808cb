package app.activation;

import android.view.View;

final class BuyBannerListener
  implements View.OnClickListener
{
  private DashboardActivity owner;
  
  BuyBannerListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onClick(View view)
  {
    // Same action as BuyButtonListener: opens the purchase screen.
    BaseBillingActivity.start(owner);
  }
}
