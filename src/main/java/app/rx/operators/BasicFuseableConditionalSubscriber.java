package app.rx.operators;

import c3.d_2;

public abstract class BasicFuseableConditionalSubscriber<T, R> implements d_2<T>, k3.d_2<R> {
    protected final f5.a_2<? super R> downstream;

    protected f5.b_2 upstream;

    protected k3.d_2<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableConditionalSubscriber(f5.a_2<? super R> downstream) {
        this.downstream = downstream;
    }

    protected void afterDownstream() {
    }

    protected boolean beforeDownstream() {
        return true;
    }

    @Override
    public void a(Throwable t) {
        // Only the first terminal event reaches downstream. A repeated error goes to u3.a_2.m, and
        // a repeated completion is ignored.
        if (done) {
            u3.a_2.m(t);
            return;
        }
        done = true;
        downstream.a(t);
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
    public final void c(f5.b_2 s) {
        if (r3.c_2.e(this.upstream, s)) {
            this.upstream = s;
            // queue is filled only if the upstream is a k3.d_2. With no queue, requestFusion
            // always answers 0.
            if (s instanceof k3.d_2) {
                this.queue = (k3.d_2<T>) s;
            }

            // Returning false here keeps downstream unsubscribed. afterDownstream follows only a
            // completed downstream.c.
            if (beforeDownstream()) {

                downstream.c(this);

                afterDownstream();
            }
        }
    }

    /**
     * Cancels the upstream and passes the error downstream.
     */
    protected final void fail(Throwable e) {
        // Cancelling first stops further items. Since a sets done, any error arriving later is
        // sent to u3.a_2.m.
        g3.b_2.b(e);
        upstream.cancel();
        a(e);
    }

    /**
     * Asks the upstream queue for the given fusion mode unless bit 4 is set
     * and remembers any mode it grants.
     * @param mode the fusion mode
     * @return the granted fusion mode, 0 if none
     */
    protected final int requestFusion(int mode) {
        k3.c_2 qs = this.queue;
        // Bit 4 blocks the request: mode 6 gives 0 at once, mode 1 is asked for. sourceMode
        // changes only on a non-zero grant.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.h(mode);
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
    public void f(long n) {
        upstream.f(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }
}
