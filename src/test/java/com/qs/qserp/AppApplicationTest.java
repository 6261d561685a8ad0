/*
 * Drives AppApplication's uncaught-exception handler directly under Robolectric and checks both
 * effects of a crash: message 100 queued on the app handler and an alarm whose PendingIntent
 * starts InitActivity. A second crash right after must schedule no alarm.
 */
package com.qs.qserp;

import android.app.AlarmManager;
import android.content.Context;

import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.InitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppApplicationTest extends AppTest {

    /** A crash arms the restart of InitActivity once per 5 minutes and asks AppHandler (message 100) to end the process. */
    @Test
    public void crashArmsOneRestartAndEndsTheProcess() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        try {
            app.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertTrue(AppApplication.getAppHandler().hasMessages(100));
            ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
            assertEquals(InitActivity.class.getName(),
                    shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

            // With the list emptied, any alarm found next can only come from the second crash.
            alarms.getScheduledAlarms().clear();
            app.uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
            assertNull(alarms.getNextScheduledAlarm());
        } finally {
            // Removed so the queued message is not handled when a later test runs the main looper.
            AppApplication.getAppHandler().removeMessages(100);
        }
    }
}
