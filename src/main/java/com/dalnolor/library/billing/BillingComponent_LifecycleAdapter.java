/*
 * Dispatches lifecycle events to a BillingComponent: ON_CREATE calls onCreate and ON_DESTROY calls
 * onDestroy, while any-event dispatch and all other events do nothing. When a logger is passed, it
 * must approve each call first, which keeps the same method from running twice in one dispatch.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingComponent_LifecycleAdapter implements GeneratedAdapter {
  final BillingComponent target;

  BillingComponent_LifecycleAdapter(BillingComponent target) {
    this.target = target;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      if (!hasLogger || logger.approveCall("onCreate", 1)) {
        target.onCreate();
      }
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
