package callback;

/**
 * Data loaded later: onSuccess with the data, or onError with a message (a ResultCallback whose
 * implementors take the onSuccess form).
 * (x1.DataCallback, app.callback.ResultCallback, base.core.common.callback.ResultCallback and
 * VipActivity's onSuccess-style ResultCallback are this type.)
 */
public interface DataCallback<T> extends ResultCallback<T> {
    void onSuccess(T data);

    void onError(String msg);
}
