/*
 * Base for callback wrappers that observe a lifecycle. The wrapped listener is held until
 * ON_DESTROY and then dropped, so subclasses check hasListener and silently discard callbacks that
 * arrive afterwards.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

abstract class LifecycleWrappedListener<T> implements LifecycleObserver {
    private Lifecycle lifecycle;
    /**
     * Stored as Object, so each subclass casts it back to its own listener type.
     */
    Object listener;

    LifecycleWrappedListener(Lifecycle lifecycle, T listener) {
        this.listener = listener;
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    boolean hasListener() {
        return listener != null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        lifecycle = null;
        listener = null;
    }
}
