package app.activation;

/**
 * Adds nothing; subclasses get BaseActivity behaviour under this name.
 */
public abstract class BaseScreenActivity
  extends BaseActivity
{
}
