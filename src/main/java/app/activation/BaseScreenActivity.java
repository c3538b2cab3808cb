package app.activation;

/**
 * Adds nothing; subclasses get BaseScreen behaviour under this name.
 */
public abstract class BaseScreenActivity
  extends BaseScreen
{
}
