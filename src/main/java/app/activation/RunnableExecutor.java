package app.activation;

import java.util.concurrent.Executor;

/**
 * An Executor for callbacks; MainThreadExecutor runs them on the main looper.
 */
public interface RunnableExecutor extends Executor {
}
