/*
 * Scrolls a page's list back to its first item when the dashboard pager reports a new index.
 */
package app.activation;

final class PageSelectedCallback
  implements DashboardActivity.ValueCallback
{
  private DashboardActivity owner;
  
  PageSelectedCallback(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onIndexChanged(int index)
  {
    PageHolder page = DashboardActivity.getPagerAdapter(owner).getPageAt(index);
    // An index with no page gives null, so nothing scrolls.
    if (page != null) {
      page.list.scrollToPosition(0);
    }
  }
}
