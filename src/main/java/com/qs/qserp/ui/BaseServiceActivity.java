/*
 * Base activity that binds to AppService from onStart to onStop and exposes the AIDL proxy to
 * subclasses as mService. When the connection arrives the proxy is stored, then onServiceConnected
 * registers the application's notify callback; subclasses override that hook and call super.
 * mService is null until the first connection and after the service disconnects, so callers check
 * it first.
 */
package com.qs.qserp.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.qs.aidl.AppServiceConnection;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.model.UploadInfo;
import com.qs.qserp.service.AppServiceConnectionStub;

public class BaseServiceActivity extends BaseToolbarActivity {
    protected AppServiceConnection mService;
    protected boolean inited = false;

    protected void onServiceConnected() {
        try {
            // Registers the application-wide callback under the "ACTION_SEND_BROADCAST" key on
            // every connection.
            mService.registSmackNotifyCallback("ACTION_SEND_BROADCAST", AppApplication.sNotifyCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false with a toast when the service is unbound or the remote call throws. Otherwise
     * it returns the service's own result. The UploadInfo travels serialized under
     * "BUNDLE_UPLOADINFO".
     */
    protected boolean uploadFile(String localFilePath, String destDirPath) {
        if (mService == null) {
            Misc.toast("应用服务未绑定");
            return false;
        }
        UploadInfo uploadInfo = Misc.getUploadInfo(localFilePath, destDirPath);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_UPLOADINFO", uploadInfo);
        try {
            return mService.uploadFile(bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
            Misc.toast("应用服务未启动");
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not running; each onStart bind is paired
        // with the unbind in onStop.
        bindService(AppService.SERVICE_INTENT, mServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Android does not call onServiceDisconnected on an explicit unbind, so mService still
        // holds the last proxy afterwards.
        unbindService(mServiceConnection);
        Misc.closePDialog();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The proxy is stored before the hook runs, so overrides can use mService at once.
            mService = AppServiceConnectionStub.asInterface(service);
            BaseServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            BaseServiceActivity.this.onServiceDisConnected();
        }
    };

    protected void onServiceDisConnected() {

    }
}
