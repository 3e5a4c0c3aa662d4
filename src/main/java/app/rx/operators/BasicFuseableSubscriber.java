package app.rx.operators;

import k3.d_2;

public abstract class BasicFuseableSubscriber<T, R> implements k3.a_2<T>, d_2<R> {
    protected final k3.a_2<? super R> downstream;

    protected f5.b_2 upstream;

    protected d_2<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableSubscriber(k3.a_2<? super R> downstream) {
        this.downstream = downstream;
    }

    protected boolean beforeDownstream() {
        return true;
    }

    protected void afterDownstream() {
    }

    @Override
    public void a(Throwable t) {
        // After the first terminal event, later errors go to u3.a_2.m and later completions are
        // dropped. Downstream sees at most one.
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
            // queue is set only when the upstream is itself a d_2. Otherwise requestFusion returns
            // 0.
            if (s instanceof d_2) {
                this.queue = (d_2<T>) s;
            }

            // Subclasses return false to skip subscribing downstream. afterDownstream runs only
            // after downstream.c has returned.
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
        // Upstream is cancelled before the error is signalled. a then sets done, so a later
        // upstream error goes to u3.a_2.m instead.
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
        // Example: mode 6 (2|4) returns 0 without asking; mode 3 is passed on. A granted 0 leaves
        // sourceMode unchanged.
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
    public void f(long n) {
        upstream.f(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }
}
