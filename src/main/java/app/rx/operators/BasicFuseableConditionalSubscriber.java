package app.rx.operators;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.ConditionalSubscriber;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscription;

public abstract class BasicFuseableConditionalSubscriber<T, R> implements ConditionalSubscriber<T>, QueueSubscription<R> {
    protected final ConditionalSubscriber<? super R> downstream;

    protected Subscription upstream;

    protected QueueSubscription<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableConditionalSubscriber(ConditionalSubscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    protected boolean beforeDownstream() {
        return true;
    }

    protected void afterDownstream() {
    }

    @Override
    public void onError(Throwable t) {
        // After the first terminal event, later errors go to RxJavaPlugins.onError and later completions are
        // dropped. Downstream sees at most one.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            // queue is set only when the upstream is itself a QueueSubscription. Otherwise requestFusion returns
            // 0.
            if (s instanceof QueueSubscription) {
                this.queue = (QueueSubscription<T>) s;
            }

            // Subclasses return false to skip subscribing downstream. afterDownstream runs only
            // after downstream.onSubscribe has returned.
            if (beforeDownstream()) {

                downstream.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    /**
     * Cancels the upstream and passes the error downstream.
     */
    protected final void fail(Throwable e) {
        // Upstream is cancelled before the error is signalled. onError then sets done, so a later
        // upstream error goes to RxJavaPlugins.onError instead.
        Exceptions.throwIfFatal(e);
        upstream.cancel();
        onError(e);
    }

    /**
     * Asks the upstream queue for the given fusion mode unless bit 4 is set
     * and remembers any mode it grants.
     * @param mode the fusion mode
     * @return the granted fusion mode, 0 if none
     */
    protected final int transitiveBoundaryFusion(int mode) {
        QueueFuseable qs = this.queue;
        // Example: mode 6 (2|4) returns 0 without asking; mode 3 is passed on. A granted 0 leaves
        // sourceMode unchanged.
        if (qs != null && (mode & QueueFuseable.BOUNDARY) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {
                this.sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public final boolean offer(R e) {
        // Items only come from upstream, so offering into this queue always throws.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }
}
