package app.activation;

/**
 * The session's sync step: phase 0, 1 or 2 while advanceSync, fetchRemote or updateSubscription
 * runs, 3 when idle; pending[i] queues step i while another phase holds.
 */
final class SyncStatus {
    final boolean[] pending = new boolean[3];
    int phase = 3;
}
