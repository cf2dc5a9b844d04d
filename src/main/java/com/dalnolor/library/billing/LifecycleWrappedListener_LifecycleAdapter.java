/*
 * Dispatches lifecycle events to a LifecycleWrappedListener. Only ON_DESTROY is acted on: it calls
 * onDestroy once the optional logger approves, while any-event dispatch and all other events
 * return without effect.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LifecycleWrappedListener_LifecycleAdapter implements GeneratedAdapter {
  final LifecycleWrappedListener target;

  LifecycleWrappedListener_LifecycleAdapter(LifecycleWrappedListener target) {
    this.target = target;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        target.onDestroy();
      }
      return;
    }
  }
}
