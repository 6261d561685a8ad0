/*
 * Abstract base that lets app code implement the AppServiceNotifyCallback AIDL interface by
 * extending its generated Stub.
 */
package com.qs.qserp.callback;

import com.qs.aidl.callback.AppServiceNotifyCallback;

public abstract class ServiceNofityCallbackStub extends AppServiceNotifyCallback.Stub {
}
