package app.activation;

final class DashboardActivity$17
  extends ActivationCallbacks.Listener
{
  private DashboardActivity owner;
  
  DashboardActivity$17(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onReset()
  {
    // Clear the session data and its sync flags, then navigate away.
    AppSession session = AppSession.getInstance();
    session.accountData = new AccountData();
    session.pending = null;
    SyncState syncState = session.syncState;
    syncState.completed[0] = false;
    syncState.completed[1] = false;
    syncState.completed[2] = false;
    // remaining counts the three cleared completed flags; keep the two in step.
    syncState.remaining = 3;
    ActivityNavigator.navigate(owner);
  }
  
  /**
   * Success and reset share the same cleanup and navigation.
   */
  public final void onSuccess()
  {
    onReset();
  }
}
