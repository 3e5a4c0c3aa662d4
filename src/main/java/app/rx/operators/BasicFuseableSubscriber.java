package app.rx.operators;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {
    protected final Subscriber<? super R> downstream;

    protected Subscription upstream;

    protected QueueSubscription<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    protected void afterDownstream() {
    }

    protected boolean beforeDownstream() {
        return true;
    }

    @Override
    public void onError(Throwable t) {
        // Only the first terminal event reaches downstream. A repeated error goes to RxJavaPlugins.onError, and
        // a repeated completion is ignored.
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
            // queue is filled only if the upstream is a QueueSubscription. With no queue, requestFusion
            // always answers 0.
            if (s instanceof QueueSubscription) {
                this.queue = (QueueSubscription<T>) s;
            }

            // Returning false here keeps downstream unsubscribed. afterDownstream follows only a
            // completed downstream.onSubscribe.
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
        // Cancelling first stops further items. Since onError sets done, any error arriving later is
        // sent to RxJavaPlugins.onError.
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
        // Bit 4 blocks the request: mode 6 gives 0 at once, mode 1 is asked for. sourceMode
        // changes only on a non-zero grant.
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
        // This queue is only drained, never filled from downstream, so offer always throws.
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
