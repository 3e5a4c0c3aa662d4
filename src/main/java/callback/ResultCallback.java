/*
 * Every method has a default body, so no method is abstract. The interface therefore cannot be a
 * lambda target, and an empty anonymous class compiles.
 */
package callback;

/**
 * Result of an asynchronous call. Callers report with onResult(result) or onError(message).
 * Implementors override the form they use: onResult, or onSuccess/onError (onResult passes the
 * result on to onSuccess unless overridden).
 */
public interface ResultCallback<T> {
    default void onResult(T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
    }

    default void onError(String error) {
    }
}
