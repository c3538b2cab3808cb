package app.activation;

final class VaultResetListener
  extends ActivationCallbacks.Listener
{
  private DashboardActivity owner;
  
  VaultResetListener(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onReset()
  {
    // Clear the session data and its sync flags, then navigate away.
    AppSession session = AppSession.getInstance();
    session.state = new SyncState();
    session.masterPassword = null;
    SyncStatus syncStatus = session.syncStatus;
    syncStatus.pending[0] = false;
    syncStatus.pending[1] = false;
    syncStatus.pending[2] = false;
    // Phase 3: no sync step is running.
    syncStatus.phase = 3;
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
