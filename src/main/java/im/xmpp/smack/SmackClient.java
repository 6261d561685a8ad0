/*
 * Binds to SmackService and talks to it only through Messenger messages. Each request is an int
 * code from SmackMessageType plus a Bundle of strings keyed by SmackBundleName, sent with replyTo
 * set to this client's own Messenger. Each reply arriving on SmackClientHandler becomes a
 * SmackClientListener callback. startSmackServer stores the credentials and binds, and once the
 * binding is up onServiceConnected logs in with them. mSmackService decides whether requests can
 * go out: the send methods return false while it is null, while query and logout report a local
 * state instead.
 */
package im.xmpp.smack;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import im.xmpp.smack.model.SmackBundleName;
import im.xmpp.smack.model.SmackConnectionState;
import im.xmpp.smack.model.SmackMessageType;
import im.xmpp.smack.server.SmackService;

import java.lang.ref.WeakReference;

public class SmackClient {
    private SmackClientListener smackClientListener;
    private Messenger mSmackService;
    /**
     * Holds the last state passed to onSmackConnectionStateChanged. It starts at UNKOWN (0) until
     * the service or a local fallback reports one.
     */
    private int mConnectionState = SmackConnectionState.UNKOWN;
    /**
     * A Handler built without a Looper binds to the Looper of the constructing thread, so
     * SmackClient must be created on a thread that has one, such as the main thread. Replies and
     * listener callbacks then run on that thread.
     */
    private final SmackClientHandler mRequestHandler = new SmackClientHandler(this);
    /**
     * sendMessageToService puts this Messenger in replyTo of every outgoing message, which gives
     * the service a way back to mRequestHandler.
     */
    private Messenger mRequestMessenger = new Messenger(mRequestHandler);
    private Context mContext;
    private String mXmppServer;
    private String mXmppResource;
    private String mUsername;
    private String mPassword;
    /**
     * Set from the result of bindService and cleared in stopSmackServer, so unbindService is only
     * attempted after a bind was accepted.
     */
    private boolean mBound;

    public SmackClient(Context mContext, String mXmppServer, String mXmppResource) {
        super();
        this.mContext = mContext;
        this.mXmppServer = mXmppServer;
        this.mXmppResource = mXmppResource;
    }

    /**
     * The handler is static and holds the client weakly, so queued replies do not keep a discarded
     * client alive.
     */
    private static class SmackClientHandler extends Handler {

        private WeakReference<SmackClient> mWeakClient;

        public SmackClientHandler(SmackClient service) {
            mWeakClient = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SmackClient client = mWeakClient.get();
            // If the client has been collected, the message goes to the base Handler and no
            // callback runs.
            if (client == null) {
                super.handleMessage(msg);
                return;
            }

            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case SmackMessageType.MSG_STATE_CHANGED:
                    // A missing state key falls back to UNKOWN.
                    client.onSmackConnectionStateChanged(mBundle.getInt(SmackBundleName.BUNDLE_CONNECTION_STATE, SmackConnectionState.UNKOWN));

                    break;
                case SmackMessageType.MSG_RECEIVE_RPC_MESSAGE:
                    // With no listener set, incoming messages are dropped. State changes are still
                    // recorded in mConnectionState.
                    if (client.getSmackClientListener() != null) {
                        client.getSmackClientListener().onReceiveRPCMessage(mBundle.getString(SmackBundleName.BUNDLE_RPC_MESSAGE_ID), mBundle.getString(SmackBundleName.BUNDLE_RPC_MESSAGE_BODY));
                    }

                    break;
                case SmackMessageType.MSG_SEND_BROADCAST:
                    if (client.getSmackClientListener() != null) {
                        client.getSmackClientListener().onPushMessageToClient(mBundle.getString(SmackBundleName.BUNDLE_BROADCAST_ACTION), mBundle.getString(SmackBundleName.BUNDLE_BROADCAST_DATA));
                    }
                    break;
                case SmackMessageType.MSG_CREATE_GROUP_CHATROOM_RESULT:
                    if (client.getSmackClientListener() != null) {
                        client.getSmackClientListener().didJoinChatRoom(mBundle.getString(SmackBundleName.BUNDLE_CHAT_ROOM_ID), mBundle.getString(SmackBundleName.BUNDLE_CHAT_ROOM_MEMBER_ID), mBundle.getString(SmackBundleName.BUNDLE_CHAT_ROOM_NICKNAME));
                    }
                    break;
                case SmackMessageType.MSG_RECEIVE_CHAT_MESSAGE:
                    if (client.getSmackClientListener() != null) {
                        client.getSmackClientListener().receiveChatMessage(mBundle.getString(SmackBundleName.BUNDLE_CHAT_MESSAGE_FROM), mBundle.getString(SmackBundleName.BUNDLE_BROADCAST_DATA), mBundle.getString(SmackBundleName.BUNDLE_CHAT_ROOM_NICKNAME));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private ServiceConnection smackServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger must be set before the hook runs. loginSmackServer sees a null
            // mSmackService as not bound, calls startSmackServer, and binds a second time.
            mSmackService = new Messenger(service);
            SmackClient.this.onServiceConnected();
        }

        public void onServiceDisconnected(ComponentName name) {
            // The hook runs while mSmackService is still set; it is cleared only afterwards.
            SmackClient.this.onServiceDisconnected();
            mSmackService = null;
        }
    };

    public void setSmackClientListener(SmackClientListener smackClientListener) {
        this.smackClientListener = smackClientListener;
    }

    public SmackClientListener getSmackClientListener() {
        return smackClientListener;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Without a service, UNKOWN is reported locally and true is returned. Otherwise MSG_GET_STATE
     * is sent, and any answer arrives through the handler.
     */
    public boolean querySmackState() {

        if (mSmackService == null) {
            onSmackConnectionStateChanged(SmackConnectionState.UNKOWN);
            return true;
        }

        Message serviceMessage = new Message();
        serviceMessage.what = SmackMessageType.MSG_GET_STATE;

        return sendMessageToService(serviceMessage);
    }

    /**
     * The credentials are stored before binding because onServiceConnected logs in with the stored
     * fields. When not yet bound, the return value is only whether bindService was accepted; the
     * login happens later.
     */
    public boolean startSmackServer(String username, String password) {
        this.mUsername = username;
        this.mPassword = password;

        if (mSmackService != null) {
            return loginSmackServer(username, password);
        }

        Intent service = new Intent(mContext, SmackService.class);

        mBound = mContext.bindService(service, smackServiceConnection, Context.BIND_AUTO_CREATE);
        return mBound;
    }

    /**
     * Without a service, DISCONNECTED is reported locally and true is returned, so callers always
     * see a final state.
     */
    public boolean logoutSmackServer() {

        if (mSmackService == null) {
            onSmackConnectionStateChanged(SmackConnectionState.DISCONNECTED);
            return true;
        }

        Message serviceMessage = new Message();
        serviceMessage.what = SmackMessageType.MSG_CLOSE_CONNECTION;

        return sendMessageToService(serviceMessage);
    }

    /**
     * This method and startSmackServer call each other only on opposite checks of mSmackService,
     * so the recursion stops after one hop. The arguments are stored first, and the bundle
     * carries the stored fields.
     */
    public boolean loginSmackServer(String username, String password) {

        if (mSmackService == null) {
            return startSmackServer(username, password);
        }

        Bundle data = new Bundle();

        this.mUsername = username;
        this.mPassword = password;
        data.putString(SmackBundleName.BUNDLE_XMPP_SERVER, mXmppServer);
        data.putString(SmackBundleName.BUNDLE_XMPP_RESOURCE, mXmppResource);
        data.putString(SmackBundleName.BUNDLE_USERNAME, this.mUsername);
        data.putString(SmackBundleName.BUNDLE_PASSWORD, this.mPassword);

        Message openConnectionMessage = new Message();

        openConnectionMessage.setData(data);
        openConnectionMessage.what = SmackMessageType.MSG_OPEN_CONNECTION;

        return sendMessageToService(openConnectionMessage);
    }

    /**
     * The logout goes first, while mSmackService is still set, so MSG_CLOSE_CONNECTION is sent
     * before the unbind. Unbind errors are logged and swallowed, and the method returns true in
     * every case.
     */
    public boolean stopSmackServer() {

        logoutSmackServer();

        if (mBound) {
            mBound = false;
            try {
                mContext.unbindService(smackServiceConnection);
            } catch (Exception e) {
                Log.w(getClass().getName(), e.toString());
            }
            // No onServiceDisconnected follows an unbind: the client is no longer bound.
            mSmackService = null;
        }

        return true;

    }

    /**
     * Returns false when not bound. A later MSG_CREATE_GROUP_CHATROOM_RESULT reaching the handler
     * is passed to didJoinChatRoom.
     */
    public boolean createOrJoinGroupChatRoom(String chatRoomId, String chatRoomName, String chatRoomPassword, String chatRoomNickname) {

        if (mSmackService == null) {
            return false;
        }

        Bundle data = new Bundle();
        data.putString(SmackBundleName.BUNDLE_CHAT_ROOM_ID, chatRoomId);
        data.putString(SmackBundleName.BUNDLE_CHAT_ROOM_NAME, chatRoomName);
        data.putString(SmackBundleName.BUNDLE_CHAT_ROOM_PASSWORD, chatRoomPassword);
        data.putString(SmackBundleName.BUNDLE_CHAT_ROOM_NICKNAME, chatRoomNickname);

        Message sendMessage = new Message();
        sendMessage.setData(data);
        sendMessage.what = SmackMessageType.MSG_CREATE_GROUP_CHATROOM;

        return sendMessageToService(sendMessage);
    }

    /**
     * Shares its bundle layout with sendMessage; only the what code differs. Here
     * BUNDLE_MESSAGE_TO carries the room id instead of a JID.
     */
    public boolean sendGroupMessage(String message, String roomId) {

        if (mSmackService == null) {
            return false;
        }

        Bundle data = new Bundle();
        data.putString(SmackBundleName.BUNDLE_MESSAGE_BODY, message);
        data.putString(SmackBundleName.BUNDLE_MESSAGE_TO, roomId);

        Message sendMessage = new Message();
        sendMessage.setData(data);
        sendMessage.what = SmackMessageType.MSG_SEND_GROUP_MESSAGE;

        return sendMessageToService(sendMessage);
    }

    public boolean sendMessage(String message, String jid) {

        if (mSmackService == null) {
            return false;
        }

        Bundle data = new Bundle();
        data.putString(SmackBundleName.BUNDLE_MESSAGE_BODY, message);
        data.putString(SmackBundleName.BUNDLE_MESSAGE_TO, jid);

        Message sendMessage = new Message();
        sendMessage.setData(data);
        sendMessage.what = SmackMessageType.MSG_SEND_MESSAGE;

        return sendMessageToService(sendMessage);
    }

    /**
     * Needs no service. It sends an app broadcast with the given action and the data under
     * BUNDLE_BROADCAST_DATA, and always returns true.
     */
    public boolean pushMessageToClient(String action, String data) {

        Intent intent = new Intent(action);
        intent.putExtra(SmackBundleName.BUNDLE_BROADCAST_DATA, data);
        mContext.sendBroadcast(intent);

        return true;
    }

    /**
     * Logs in with whatever credentials startSmackServer stored last.
     */
    public void onServiceConnected() {
        loginSmackServer(mUsername, mPassword);
    }

    public void onServiceDisconnected() {

    }

    /**
     * The id travels under BUNDLE_RPC_MESSAGE_ID, the same key the handler reads from incoming RPC
     * messages before calling onReceiveRPCMessage.
     */
    public boolean sendRPCMessage(String jid, String messageid, String method, String data) {

        if (mSmackService == null) {
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putString(SmackBundleName.BUNDLE_RPC_MESSAGE_TO, jid);
        bundle.putString(SmackBundleName.BUNDLE_RPC_MESSAGE_ID, messageid);
        bundle.putString(SmackBundleName.BUNDLE_RPC_MESSAGE_METHOD, method);
        bundle.putString(SmackBundleName.BUNDLE_RPC_MESSAGE_BODY, data);

        Message sendMessage = new Message();
        sendMessage.setData(bundle);
        sendMessage.what = SmackMessageType.MSG_SEND_RPC_MESSAGE;

        return sendMessageToService(sendMessage);
    }

    /**
     * The listener is notified before the field changes, so mConnectionState still holds the
     * previous state during the callback.
     */
    protected void onSmackConnectionStateChanged(int connectionState) {
        if (smackClientListener != null) {
            smackClientListener.onConnectionStateChanged(connectionState);
        }

        mConnectionState = connectionState;
    }

    /**
     * Precondition: mSmackService is non-null, and every caller checks this first. A
     * RemoteException, such as a dead service process, yields false.
     */
    private boolean sendMessageToService(Message message) {
        message.replyTo = mRequestMessenger;

        try {
            mSmackService.send(message);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The callbacks run on the thread of mRequestHandler, with the bundle's strings passed through
     * unchanged and possibly null.
     */
    public interface SmackClientListener {
        public void onConnectionStateChanged(int state);

        public void onReceiveRPCMessage(String messageID, String data);

        public void onPushMessageToClient(String action, String data);

        public void didJoinChatRoom(String roomId, String roomMember, String roomName);

        public boolean receiveChatMessage(String from, String message, String nickName);
    }
}
