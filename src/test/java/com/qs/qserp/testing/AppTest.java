package com.qs.qserp.testing;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import console.DeviceMedia;
import console.DeviceServices;

/**
 * Base of the app's screen tests: Robolectric (AppTestRunner) with the device's service manager (DeviceServices creates
 * the app's services on bindService/startService), its media retriever (DeviceMedia.Retriever reads a file's length)
 * and a fresh {@link Session} per test as {@code s}.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {DeviceServices.class, DeviceMedia.Retriever.class})
public abstract class AppTest {
    @Rule
    public final Session s = new Session();
}
