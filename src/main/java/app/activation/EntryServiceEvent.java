package app.activation;

/** The vault's entries are ready or changed. */
final class EntryServiceEvent {
}
