/*
 * Binder implementation of the AIDL service interface that passes client calls on to AppService
 * and its smack client. It keeps two shared maps. The first holds per-event lists of notify
 * callbacks and is filled by registSmackNotifyCallback. The second holds pending RPC callbacks
 * under a random request id; sendRPCMessageWithKey adds to it, and the reply path in
 * AppServiceMessenger or the client's binder death removes entries. destroy kills the callback
 * lists, clears both maps and drops the service reference.
 */
package com.qs.qserp.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.orhanobut.logger.Logger;
import com.qs.aidl.AppServiceConnection;
import com.qs.aidl.callback.AppServiceNotifyCallback;
import com.qs.aidl.callback.ISmackRPCCallback;
import com.qs.qserp.AppService;
import com.qs.qserp.model.ChatMessageLocal;
import com.qs.qserp.model.UploadInfo;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServiceConnectionStub extends AppServiceConnection.Stub{

    private AppService mService;

    /**
     * One callback list per event name, created on the first registration for that event and kept
     * until destroy.
     */
    private final ConcurrentHashMap<String, RemoteCallbackList<AppServiceNotifyCallback>> mNotifyCallbacks = new ConcurrentHashMap<>(0);

    /**
     * Pending RPC callbacks keyed by request uuid. An entry stays until its reply is received, its
     * client process dies, or destroy clears the map.
     */
    private final ConcurrentHashMap<String, DeathCallback> mRPCCallbacks = new ConcurrentHashMap<>(0);

    /**
     * Pairs a pending RPC callback with the client binder that sent it; when linked to that
     * binder, the death of the client process removes the pending entry, so no reply is attempted.
     */
    protected final class DeathCallback implements IBinder.DeathRecipient{
        public final IBinder mBinder;
        public final ISmackRPCCallback callback;
        public final String callbackid;

        public DeathCallback(IBinder binder, ISmackRPCCallback callback, String callbackid){
            mBinder = binder;
            this.callback = callback;
            this.callbackid = callbackid;
        }

        @Override
        public void binderDied() {
            Logger.d("binderDied:"+callbackid);
            mRPCCallbacks.remove(callbackid);
        }
    }


    public AppServiceConnectionStub(AppService service) {
        super();
        this.mService = service;
    }

    /**
     * Both getters return the live maps themselves, so the subclass reads and removes the same
     * entries that this class adds.
     */
    public ConcurrentHashMap<String, RemoteCallbackList<AppServiceNotifyCallback>> getNotifyCallbacks()
    {
        return mNotifyCallbacks;
    }

    public ConcurrentHashMap<String, DeathCallback> getRPCCallbacks()
    {
        return mRPCCallbacks;
    }

    @Override
    public boolean getConnectionState() throws RemoteException {
        // After destroy mService is null, so the state is reported as false instead of querying
        // the smack client.
        if (mService == null){
            return false;
        }
        return mService.getSmackClient().querySmackState();
    }

    @Override
    public boolean loginSmack(String username, String pwd) throws RemoteException {
        return mService.getSmackClient().startSmackServer(username, pwd);
    }

    @Override
    public boolean logoutSmack() throws RemoteException {
        return mService.getSmackClient().stopSmackServer();
    }

    @Override
    public boolean sendRPCMessage(IBinder binder, String cmdname, String params, ISmackRPCCallback callback) throws RemoteException {
        return sendRPCMessageWithKey(binder, null, cmdname, params, callback);
    }

    @Override
    public boolean sendRPCMessageWithKey(IBinder binder, String rpcKey, String cmdname, String params, ISmackRPCCallback callback) throws RemoteException
    {
        // The uuid is both the request id sent through the smack client and the key in
        // mRPCCallbacks; a reply carrying the same id is routed back to this callback.
        String uuid = UUID.randomUUID().toString();
        // A null or empty key falls back to the "default" entry of AppService.xmppRobots.
        if(rpcKey == null || rpcKey.length() < 1)
        {
            rpcKey = "default";
        }

        DeathCallback deathCallback = new DeathCallback(binder, callback, uuid);
        // linkToDeath throws RemoteException if the binder is already dead, which skips the put
        // below and leaves no entry behind; with a null binder there is no death tracking, and the
        // entry stays until a reply or destroy.
        if (binder != null) {
            binder.linkToDeath(deathCallback, 0);
        }
        // Stored before the message is sent, so a reply that arrives quickly still finds its
        // callback.
        mRPCCallbacks.put(uuid, deathCallback);
        return mService.getSmackClient().sendRPCMessage(AppService.xmppRobots.get(rpcKey), uuid, cmdname, params);
    }

    @Override
    public void registSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws RemoteException {

        // get then putIfAbsent: if two registrations create a list for a new event at the same
        // time, the loser adopts the stored list, so both callbacks end up in one list.
        RemoteCallbackList<AppServiceNotifyCallback> notifyCallbackList = mNotifyCallbacks.get(eventName);
        if(notifyCallbackList == null){
            notifyCallbackList = new RemoteCallbackList<>();
            RemoteCallbackList<AppServiceNotifyCallback> existing = mNotifyCallbacks.putIfAbsent(eventName, notifyCallbackList);
            if (existing != null) {
                notifyCallbackList = existing;
            }
        }
        notifyCallbackList.register(callback);
    }

    @Override
    public void unregistSmackNotifyCallback(String eventName, AppServiceNotifyCallback callback) throws RemoteException {
        // Unregistering from an event that was never registered does nothing.
        RemoteCallbackList<AppServiceNotifyCallback> notifyCallbackList = mNotifyCallbacks.get(eventName);
        if(notifyCallbackList != null){
            notifyCallbackList.unregister(callback);
        }
    }

    @Override
    public boolean uploadFile(Bundle uploadInfoBundle) throws RemoteException {
        // A null bundle returns false without reaching the service.
        if(uploadInfoBundle == null)
        {
            return false;
        }
        // The upload description is read under the key "BUNDLE_UPLOADINFO" and cast to UploadInfo
        // before it is queued.
        UploadInfo uploadInfo = (UploadInfo)uploadInfoBundle.getSerializable("BUNDLE_UPLOADINFO");

        return mService.addUploadTask(uploadInfo);
    }

    @Override
    public boolean sendMessage(Bundle messageBundle) throws RemoteException {
        // The chat message is read under the key "BUNDLE_MESSAGE" and cast to ChatMessageLocal.
        ChatMessageLocal chatMessage = (ChatMessageLocal)messageBundle.getSerializable("BUNDLE_MESSAGE");
		return mService.sendChatMessage(chatMessage);
    }

    @Override
    public boolean createOrJoinGroupChatRoom(String chatRoomId, String creator, String chatRoomPwd, String nickName) {
        return mService.getSmackClient().createOrJoinGroupChatRoom(chatRoomId,creator,chatRoomPwd,nickName);
    }

    /**
     * kill unregisters every client and makes those lists refuse new registrations. Clearing the
     * maps afterwards means notifyApp finds no list and pending RPC replies find no callback.
     */
    public void destroy(){
        if(mNotifyCallbacks != null){
            for(RemoteCallbackList<AppServiceNotifyCallback> callbackList : mNotifyCallbacks.values()){
                callbackList.kill();
            }
            mNotifyCallbacks.clear();
        }
        if(mRPCCallbacks != null){
            mRPCCallbacks.clear();
        }
        mService = null;
    }
}
