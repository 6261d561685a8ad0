package com.qs.qserp.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orhanobut.logger.Logger;

/**
 * The app's main-thread handler: RPC timeouts and other delayed work are posted here, and
 * message 100 ends the process after an uncaught exception (AppApplication has stopped the
 * service and armed the restart alarm by then).
 */
public class AppHandler extends Handler {
    private static final int MSG_KILL_PROCESS = 100;

    public AppHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_KILL_PROCESS:
                Logger.e("AppHandler: exit after uncaught exception");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
