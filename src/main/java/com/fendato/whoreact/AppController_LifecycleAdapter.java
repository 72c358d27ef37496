/*
 * Relays app lifecycle events to an AppController: ON_START calls onMoveToForeground, ON_STOP
 * calls onMoveToBackground, and every other event does nothing. When a MethodCallsLogger is
 * passed, a call goes ahead only if the logger approves that method name with call type 1, so one
 * event cycle does not invoke it twice.
 */
package com.fendato.whoreact;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** @noinspection ALL*/
public class AppController_LifecycleAdapter implements GeneratedAdapter {
    final AppController mReceiver;

    AppController_LifecycleAdapter(AppController
                                           receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event
            event, boolean onAny, MethodCallsLogger
                                    logger) {
        boolean hasLogger = logger != null;
        // Nothing is dispatched on the onAny pass; only the per-event pass reaches the two
        // branches below.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
