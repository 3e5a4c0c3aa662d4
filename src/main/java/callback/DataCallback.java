/*
 * Narrows ResultCallback by making onSuccess and onError abstract, so every implementor must
 * handle both outcomes.
 */
package callback;

/**
 * Data loaded later: onSuccess with the data, or onError with a message (a ResultCallback whose
 * implementors take the onSuccess form).
 */
public interface DataCallback<T> extends ResultCallback<T> {
    void onSuccess(T data);

    void onError(String msg);
}
