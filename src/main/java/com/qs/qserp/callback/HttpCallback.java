/*
 * Runs onBackground on the thread that calls callback, stores its boolean result, then posts
 * itself so that run hands that result to onMain on the Handler's looper thread.
 */
package com.qs.qserp.callback;

import android.os.Handler;

public abstract class HttpCallback implements Runnable {

    /**
     * Created when the class is initialized, so it is bound to the looper of the thread that first
     * loads the class.
     */
    private static final Handler sHandler = new Handler();
    private boolean backgroundResult = false;

    @Override
    public final void run() {
        onMain(backgroundResult);
    }

    public final void callback(String html) {
        backgroundResult = onBackground(html);
        sHandler.post(this);
    }

    public abstract boolean onBackground(String response);

    public void onMain(boolean result) {
    }

}
