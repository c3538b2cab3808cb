package app.activation;

/** Result of an asynchronous request: a value, or an error code or message. */
interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String error);
}
