/*
 * Adds the outbound direction to the stub. notifyApp broadcasts an Intent to every client
 * registered for an event, and receiveRPCMessage delivers an RPC reply to the callback stored
 * under its request id.
 */
package com.qs.qserp.service;

import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.qs.aidl.callback.AppServiceNotifyCallback;
import com.qs.aidl.callback.ISmackRPCCallback;
import com.qs.qserp.AppService;

public class AppServiceMessenger extends AppServiceConnectionStub {


    public AppServiceMessenger(AppService service) {
        super(service);
    }

    public void notifyApp(String strEvent,Intent intent)
    {
        RemoteCallbackList<AppServiceNotifyCallback> notifyCallbackList = getNotifyCallbacks().get(strEvent);
        if(notifyCallbackList == null){
            return;
        }

        // RemoteCallbackList allows only one broadcast at a time per list, so concurrent notifyApp
        // calls for the same event are serialised here.
        synchronized ((notifyCallbackList)) {
            final int count = notifyCallbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    // A client that fails is logged and skipped, so the others still receive the
                    // intent.
                    AppServiceNotifyCallback aidlCallback = notifyCallbackList.getBroadcastItem(i);
                    aidlCallback.receiveServiceNotify(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            notifyCallbackList.finishBroadcast();
        }
    }

    public void receiveRPCMessage(String id, String rpcResult)
    {
        ISmackRPCCallback callback = null;
        // remove makes each reply deliver at most once. An id that is unknown, already answered,
        // or cleared by binder death or destroy finds nothing, and the reply is dropped.
        DeathCallback deathCallback = getRPCCallbacks().remove(id);
        if(deathCallback != null) {
            callback = deathCallback.callback;
            if(deathCallback.mBinder != null) {
                // Unlinks the death recipient once the reply arrives, so a later client death no
                // longer runs it.
                deathCallback.mBinder.unlinkToDeath(deathCallback, 0);
            }
        }
        if(callback != null){
            try {
                callback.receiveRPCMessage(rpcResult);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
