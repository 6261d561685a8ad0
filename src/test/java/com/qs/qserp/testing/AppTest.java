package com.qs.qserp.testing;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import console.DeviceServices;

/**
 * Base of the app's screen tests: Robolectric (AppTestRunner) with the device's service manager (DeviceServices creates
 * the app's services on bindService/startService) and a fresh {@link Session} per test as {@code s}.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceServices.class)
public abstract class AppTest {
    @Rule
    public final Session s = new Session();
}
