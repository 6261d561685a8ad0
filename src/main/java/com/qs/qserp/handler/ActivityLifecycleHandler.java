/*
 * Counts activities across the app's lifecycle callbacks so other code can ask whether any
 * activity is alive, visible or in the foreground. Each counter rises on the create, start or
 * resume callback and falls on the matching destroy, stop or pause callback, so each holds the
 * number of activities now in that state.
 */
package com.qs.qserp.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private int created = 0;
    private int started = 0;
    private int resumed = 0;
    private int paused = 0;
    private int stopped = 0;
    private int destroyed = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created ++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed ++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause undoes the resume count, so with two activities resumed and one of them paused,
        // resumed is 1 and isAppInForeground stays true.
        resumed --;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started --;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created --;
    }

    public int getCreated() {
        return created;
    }

    public int getResumed() {
        return resumed;
    }

    public int getStarted() {
        return started;
    }

    public boolean isAppVisible(){
        return started > 0 ;
    }

    public boolean isAppInForeground(){
        return resumed > 0;
    }

    public boolean isAppAlive(){
        return created > 0;
    }
}
