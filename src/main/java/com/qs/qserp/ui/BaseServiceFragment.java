/*
 * Fragment counterpart of BaseServiceActivity: it binds to AppService through the application
 * context from onStart to onStop. The AIDL proxy is stored in mService, and the empty hooks
 * onServiceConnected and onServiceDisConnected are left for subclasses to override.
 */
package com.qs.qserp.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qs.aidl.AppServiceConnection;
import com.qs.qserp.AppService;
import com.qs.qserp.service.AppServiceConnectionStub;

public class BaseServiceFragment extends BaseFragment {
    protected AppServiceConnection mService;

    @Override
    public void onStart() {
        super.onStart();
        // Binding and unbinding both use the application context with the same connection object,
        // which Android requires for the unbind to match.
        getActivity().getApplicationContext().bindService(AppService.SERVICE_INTENT, mServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getApplicationContext().unbindService(mServiceConnection);
    }

    public void onServiceConnected() {
    }

    public void onServiceDisConnected() {
    }

    protected boolean inited = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is set before the hook runs, and it is reset to null only when the service
            // disconnects on its own.
            mService = AppServiceConnectionStub.asInterface(service);
            BaseServiceFragment.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            BaseServiceFragment.this.onServiceDisConnected();
        }
    };
}
