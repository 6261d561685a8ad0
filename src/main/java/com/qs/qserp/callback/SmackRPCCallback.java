/*
 * Passes each RPC reply from the ISmackRPCCallback AIDL stub to proccessMessage; run passes null
 * instead.
 */
package com.qs.qserp.callback;

import com.qs.aidl.callback.ISmackRPCCallback;
import com.qs.qserp.AppApplication;

public abstract class SmackRPCCallback extends ISmackRPCCallback.Stub implements Runnable {

    public abstract void proccessMessage(String message);

    @Override
    public final void run() {
        this.receiveRPCMessage(null);
    }

    @Override
    public final void receiveRPCMessage(String message) {
        // Removes any pending post of this object from the application handler, so a reply that
        // arrives first cancels a scheduled run, and a run that fires first delivers null.
        AppApplication.getAppHandler().removeCallbacks(this);
        this.proccessMessage(message);
    }
}
