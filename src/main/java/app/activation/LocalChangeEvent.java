package app.activation;

/** The session's local data changed: a ticket was kept. */
final class LocalChangeEvent {
}
