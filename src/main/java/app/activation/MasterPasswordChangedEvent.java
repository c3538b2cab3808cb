package app.activation;

/** The master password changed; its key is derived again. */
final class MasterPasswordChangedEvent {
}
