package com.tp.inappbilling.billing2;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.n_2;
import androidx.lifecycle.u;
import androidx.lifecycle.v;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 * <p>
 * Note that only one observer is going to be notified of changes.
 */
public final class SingleLiveEvent<T> extends u<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void h(n_2 owner, final v<? super T> observer) {
        if (g()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        // Observe the internal MutableLiveData
        super.h(owner, new v<T>() {
            @Override
            public final void a(T t) {
                // compareAndSet clears the shared flag on delivery. Each value therefore reaches
                // at most one observer, and a later subscriber does not receive the old value.
                if (pending.compareAndSet(true, false)) {
                    observer.a(t);
                }
            }
        });
    }

    @Override
    public void n(@Nullable T value) {
        // The flag must be set before the value is passed on, or the wrapper would find it unset
        // and drop the value.
        this.pending.set(true);
        super.n(value);
    }
}
