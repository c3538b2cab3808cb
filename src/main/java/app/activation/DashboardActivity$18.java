package app.activation;

final class DashboardActivity$18
  implements DashboardActivity.ValueCallback
{
  private DashboardActivity owner;
  
  DashboardActivity$18(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  /**
   * Scrolls the list on the newly selected page back to the top; null pages are skipped.
   */
  public final void onIndexChanged(int paramInt)
  {
    PageHolder page = (PageHolder)DashboardActivity.getPagerAdapter(owner).getPageAt(paramInt);
    if (page != null) {
      page.list.scrollToPosition(0);
    }
  }
}
