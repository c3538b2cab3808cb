package app.activation;

/**
 * An action that sends the user on to another screen.
 */
abstract class RedirectAction {
    public abstract void redirect();
}
