package app.rx.operators;

import c3.d_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The reference holds the current upstream. r3.c_2.CANCELLED in it means terminated or disposed,
 * and g() tests for that.
 */
public final class LambdaSubscriber<T>
        extends AtomicReference<f5.b_2>
        implements d_2<T>, f5.b_2, f3.b_2 {

    private static final long serialVersionUID = -7251123623727029452L;

    final h3.d_2<? super T> onNextAction;

    final h3.d_2<? super Throwable> onErrorAction;

    final h3.a_2 onCompleteAction;

    final h3.d_2<? super f5.b_2> onSubscribeAction;

    public LambdaSubscriber(
            h3.d_2<? super T> onNextAction,
            h3.d_2<? super Throwable> onErrorAction,
            h3.a_2 onCompleteAction,
            h3.d_2<? super f5.b_2> onSubscribeAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeAction = onSubscribeAction;
    }

    @Override
    public void c(f5.b_2 s) {
        // If the subscribe action throws, the new subscription is cancelled and the error goes
        // through a.
        if (r3.c_2.c(this, s)) {
            try {
                onSubscribeAction.accept(this);
            } catch (Throwable ex) {
                g3.b_2.b(ex);
                s.cancel();
                a(ex);
            }
        }
    }

    @Override
    public void b(T t) {
        // Items after cancel or termination are dropped. A throwing onNext action cancels upstream
        // and reports through a.
        if (!g()) {
            try {
                onNextAction.accept(t);
            } catch (Throwable e) {
                g3.b_2.b(e);
                get().cancel();
                a(e);
            }
        }
    }

    @Override
    public void a(Throwable t) {
        // CANCELLED is set before the action runs, so only the first terminal event is handled;
        // later errors go to u3.a_2.m. If the error action throws, both errors go to u3.a_2.m
        // together in g3.a_2.
        if (get() != r3.c_2.CANCELLED) {
            lazySet(r3.c_2.CANCELLED);
            try {
                onErrorAction.accept(t);
            } catch (Throwable e) {
                g3.b_2.b(e);
                u3.a_2.m(new g3.a_2(t, e));
            }
        } else {
            u3.a_2.m(t);
        }
    }

    @Override
    public void onComplete() {
        // Completion after cancel or an earlier terminal event is dropped silently.
        if (get() != r3.c_2.CANCELLED) {
            lazySet(r3.c_2.CANCELLED);
            try {
                onCompleteAction.run();
            } catch (Throwable e) {
                g3.b_2.b(e);
                u3.a_2.m(e);
            }
        }
    }

    @Override
    public void f(long n) {
        get().f(n);
    }

    @Override
    public void cancel() {
        r3.c_2.a(this);
    }

    @Override
    public void d() {
        cancel();
    }

    @Override
    public boolean g() {
        return get() == r3.c_2.CANCELLED;
    }
}
