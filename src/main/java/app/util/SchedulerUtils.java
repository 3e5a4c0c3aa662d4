/*
 * Supplies one reusable Rx transformer for Observables: applied with compose, it runs the
 * subscription and upstream work on the io scheduler and delivers every emission and terminal
 * event on the Android main thread.
 */
package app.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Rx threading: work on the io scheduler, results on the main thread. */
public final class SchedulerUtils {
    private SchedulerUtils() {
    }

    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The order matters: observeOn affects only what follows it, so results reach the
                // main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
