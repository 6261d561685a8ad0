/*
 * Runs an Android bound service that holds one XMPP connection and lets client components drive it
 * through Messenger messages. Each incoming message reaches SmackHandler, which records the
 * sender's reply Messenger and dispatches on the message code to login, logout, state, RPC, chat
 * room and chat methods. Login stores the credentials, builds a TLS context backed by
 * MemorizingTrustManager, then creates or reuses a SmackConnectionManager on a new thread. Events
 * flow back the other way: the callback methods pack a Bundle and send it to the last recorded
 * client Messenger, dropping it when none is known.
 */
package im.xmpp.smack.server;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.orhanobut.logger.Logger;

import im.xmpp.smack.model.RPCIQ;
import im.xmpp.smack.model.RPCProvider;
import im.xmpp.smack.ssl.MemorizingTrustManager;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

public class SmackService extends Service{
    /**
     * Codes 0x65 to 0x6B are requests handled by SmackHandler; the codes from 0xC9 up are only set
     * on messages this service sends back to the client.
     */
    public final static int MSG_LOGIN_SERVER = 0x65;
    public final static int MSG_LOGOUT_SERVER = 0x66;
    public final static int MSG_SMACK_STATE = 0x67;
    public final static int MSG_SEND_RPC_MESSAGE = 0x68;
    public final static int MSG_CREATE_CHAT_ROOM = 0x69;
    public final static int MSG_SEND_GROUP_MESSAGE = 0x6A;
    public final static int MSG_SEND_CHAT_MESSAGE = 0x6B;
    public final static int MSG_SMACK_STATE_CHANGED = 0xC9;
    public final static int MSG_SEND_BROADCAST = 0xCC;
    public final static int MSG_RECEIVE_RPC_MESSAGE = 0xCB;
    public final static int MSG_DID_JOIN_CHAT_ROOM = 0xCD;
    public final static int MSG_RECEIVE_CHAT_MESSAGE = 0xCE;

    /**
     * Empty until the first login request stores the values passed in.
     */
    private String mXmppServer = "";
    private String mXmppResource = "";
    private String mUsername;
    private String mPassword;
    private String mRPCServer = "";

    private SmackConnectionManager mConnection;

    /**
     * Overwritten by the replyTo of every incoming message, so callbacks go to whichever client
     * sent last.
     */
    public Messenger mClientMessenger = null;

    private SSLContext sslContext;
    private XMPPTCPConnectionConfiguration.Builder configBuilder;

    /**
     * Created with the default Handler constructor, so requests are handled on the thread that
     * creates the service.
     */
    private final SmackHandler sSmackHandler = new SmackHandler(this);

    // Make sure ReconnectionManager is loaded and initialized
    static {
        try {
            Class.forName(ReconnectionManager.class.getName());
        } catch (Exception ex) {
            // A failure here is only printed; the service still loads.
            ex.printStackTrace();
        }
    }

    private static class SmackHandler extends Handler {
        /**
         * Weak so that queued messages don't keep a destroyed service alive; once it is collected,
         * messages fall through to the base Handler.
         */
        private WeakReference<SmackService> mWeakService;

        public SmackHandler(SmackService service){
            mWeakService = new WeakReference<SmackService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SmackService service = mWeakService.get();

            if(service == null){
                super.handleMessage(msg);
                return;
            }

            // A message without replyTo sets this to null, which silences every callback until a
            // later message supplies one.
            service.mClientMessenger = msg.replyTo;
            Bundle datas = msg.getData();

            switch (msg.what) {
                case MSG_LOGIN_SERVER: {
                    // Login keys default to empty strings when absent; the other cases read null
                    // for missing keys.
                    service.loginServer(datas.getString("BUNDLE_XMPP_SERVER", ""),
                           datas.getString("BUNDLE_XMPP_RESOURCE", ""),
                           datas.getString("BUNDLE_USERNAME", ""),
                            datas.getString("BUNDLE_PASSWORD", ""));

                    break;
                }
                case MSG_LOGOUT_SERVER: {
                    service.logoutServer();

                    break;
                }
                case MSG_SMACK_STATE: {
                    // Answers a state query by pushing the current state straight back to the
                    // sender.
                    service.smackStateChanged(service.getSmackConnectionState());

                    break;
                }
                case MSG_SEND_RPC_MESSAGE: {
                    service.sendRpcMessage(datas.getString("BUNDLE_RPC_MESSAGE_TO"),
                            datas.getString("BUNDLE_RPC_MESSAGE_ID"),
                            datas.getString("BUNDLE_RPC_MESSAGE_METHOD"),
                            datas.getString("BUNDLE_RPC_MESSAGE_BODY"));

                    break;
                }
                case MSG_CREATE_CHAT_ROOM: {
                    service.createOrJoinGroupChatRoom(datas.getString("BUNDLE_CHAT_ROOM_ID"),
                            datas.getString("BUNDLE_CHAT_ROOM_NAME"),
                            datas.getString("BUNDLE_CHAT_ROOM_PASSWORD"),
                            datas.getString("BUNDLE_CHAT_ROOM_NICKNAME"));

                    break;
                }
                case MSG_SEND_GROUP_MESSAGE: {
                    service.sendGroupMessage(datas.getString("BUNDLE_MESSAGE_BODY"),
                            datas.getString("BUNDLE_MESSAGE_TO"));

                    break;
                }
                case MSG_SEND_CHAT_MESSAGE: {
                    service.sendMessage(datas.getString("BUNDLE_MESSAGE_BODY"),
                            datas.getString("BUNDLE_MESSAGE_TO"));

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Declared after sSmackHandler, so the handler already exists when this field is initialized.
     */
    private Messenger mMessenger = new Messenger(sSmackHandler);

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(this.getClass().getName(), "SmackService Started");
    }

    public String getXmppServer() {
        return mXmppServer;
    }

    public String getXmppResource() {
        return mXmppResource;
    }

    public String getRPCServer() {
        return mRPCServer;
    }

    public void loginServer(String xmppServer, String xmppResource, String username, String password) {
        // Same server and user while logged in only reports state 2 and skips reconnecting;
        // password and resource are not compared, so changing only those does not trigger a new
        // login.
        if (isLogined() && xmppServer.equals(mXmppServer) && username.equals(mUsername)) {
            smackStateChanged(2);
            return;
        }

        mXmppServer = xmppServer;
        mXmppResource = xmppResource;
        mUsername = username;
        mPassword = password;

        // Builds the SSL context on the calling thread before the background thread reads it in
        // initConnectionConfig.
        initMemorizingTrustManager();

        // Connecting blocks on the network, so it runs on a new thread; overlapping logins are
        // serialized because createConnection is synchronized.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createConnection();
                } catch (XmppStringprepException e) {
                    // The failure is only printed; no state is sent back to the client.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void logoutServer() {
        // The manager object is kept, so a later login reuses it with a new configuration.
        if (mConnection != null) {
            mConnection.closeSmackConnection();
        }
    }

    public boolean isLogined() {
        return mConnection != null && mConnection.isSmackLogined();
    }

    public int getSmackConnectionState() {
        if (mConnection == null) {
            // 0 is returned when no login has ever created a manager.
            return 0;
        }

        return mConnection.getConnectionState();
    }

    public void sendRpcMessage(String to, String id, String method, String data) {
        // Replies with a null body under the same id so the client can match the failure to its
        // request.
        if (mConnection == null || !mConnection.isSmackLogined()) {
            this.receiveRPCMessage(id, null);
            return;
        }

        // Remembers the last RPC target, which getRPCServer exposes.
        mRPCServer = to;

        RPCIQ request = new RPCIQ();
        request.setData(method, data);

        request.setFrom(mConnection.getUsername());
        request.setTo(mRPCServer);

        // A null or empty id leaves the stanza id that RPCIQ assigns itself.
        if(id != null && id.length() > 0){
            request.setStanzaId(id);
        }

        try {
            mConnection.sendStanza(request);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
            // A failed send is reported through the same null-body reply as the not-logged-in
            // case.
            this.receiveRPCMessage(id, null);
        }
    }

    public synchronized SmackConnectionManager createConnection() throws XmppStringprepException {
        initConnectionConfig();

        // The first call builds the manager with this service as its callback target; later calls
        // only swap in the fresh configuration.
        if(mConnection == null) {
            mConnection = new SmackConnectionManager(this, configBuilder);
        } else {
            mConnection.setConfigBuilder(configBuilder);
        }

        mConnection.connect();

        return mConnection;
    }

    public boolean createOrJoinGroupChatRoom(String roomid, String name, String password, String nickname){
        // Returns false before any login; SmackHandler ignores the result either way.
        if (mConnection == null) {
            return false;
        }
        return mConnection.createOrJoinGroupChatRoom(roomid, name, password, nickname);
    }

    public void didJoinChatRoom(String roomid, String userid, String nickname){
        // Join events are dropped when no client Messenger has been recorded.
        if (mClientMessenger == null) {
            return;
        }

        Bundle data = new Bundle();

        data.putString("BUNDLE_CHAT_ROOM_ID", roomid);
        data.putString("BUNDLE_CHAT_ROOM_MEMBER_ID", userid);
        data.putString("BUNDLE_CHAT_ROOM_NICKNAME", nickname);

        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_DID_JOIN_CHAT_ROOM;

        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean sendGroupMessage(String body, String to){
        if (mConnection == null) {
            return false;
        }
        return mConnection.sendGroupMessage(body, to);
    }

    public boolean sendMessage(String body, String to){
        if (mConnection == null) {
            return false;
        }
        return mConnection.sendMessage(body, to);
    }

    public void smackStateChanged(int state){
        if (mClientMessenger == null) {
            return;
        }

        Bundle data = new Bundle();

        // For example, the loginServer shortcut sends state 2 under this key.
        data.putInt("BUNDLE_CONNECTION_STATE", state);


        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_SMACK_STATE_CHANGED;

        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the message was handed to the client Messenger.
     */
    public boolean receiveRPCMessage(String msgid, String datas){
        if(mClientMessenger == null){
            return false;
        }

        Bundle data = new Bundle();

        data.putString("BUNDLE_RPC_MESSAGE_ID", msgid);
        data.putString("BUNDLE_RPC_MESSAGE_BODY", datas);

        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_RECEIVE_RPC_MESSAGE;

        try {
            mClientMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * sendBroadcast is overridden in this class, so this goes to the client Messenger rather than
     * a system broadcast; it returns true whether or not delivery happened.
     */
    public boolean pushMessageToClient(String action, String datas){
        Intent intent = new Intent(action);
        intent.putExtra("BUNDLE_BROADCAST_DATA", datas);
        this.sendBroadcast(intent);
        return true;
    }

    public boolean receiveChatMessage(String from, String datas, String senderNick){
        if (mClientMessenger == null) {
            return false;
        }

        Bundle data = new Bundle();

        data.putString("BUNDLE_CHAT_MESSAGE_FROM", from);
        data.putString("BUNDLE_CHAT_ROOM_NICKNAME", senderNick);
        // The message text uses the same key that pushMessageToClient uses for broadcast data.
        data.putString("BUNDLE_BROADCAST_DATA", datas);

        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_RECEIVE_CHAT_MESSAGE;

        try {
            mClientMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initConnectionConfig(){
        // Registered on every login so IQ query elements in the jabber:iq:rpc namespace are parsed
        // by RPCProvider.
        ProviderManager.addIQProvider("query", "jabber:iq:rpc", new RPCProvider());

        // A new builder each time keeps settings from an earlier login from carrying over.
        configBuilder = XMPPTCPConnectionConfiguration.builder();
        configBuilder.setUsernameAndPassword(mUsername, mPassword);
        try {
            configBuilder.setResource("ExampleErp");
            configBuilder.setXmppDomain("im1.chat.example");
            configBuilder.setHostAddress(InetAddress.getByName("im1.chat.example"));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // With required, the connection fails unless TLS is negotiated.
        configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // The debugger would write the authentication stanzas, including credentials, to the log
        configBuilder.setDebuggerEnabled(false);

        // When no context was ever built, Smack's default SSL setup is used.
        if (sslContext != null) {
                configBuilder.setCustomSSLContext(sslContext);
        }
    }

    private void initMemorizingTrustManager(){
        try {
            // Null key managers mean no client certificate is offered; server certificates are
            // checked by the MemorizingTrustManager list.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, MemorizingTrustManager.getInstanceList(this),
                    new SecureRandom());
        } catch (GeneralSecurityException e) {
            Logger.d("Unable to use MemorizingTrustManager", e);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Broadcasts are dropped when no client Messenger is known.
        if (mClientMessenger == null) {
            return;
        }

        Bundle data = new Bundle();

        data.putString("BUNDLE_BROADCAST_ACTION", intent.getAction());
        // Copies every extra, e.g. BUNDLE_BROADCAST_DATA set by pushMessageToClient, next to the
        // action.
        data.putAll(intent.getExtras());

        Message msg = new Message();
        msg.setData(data);
        msg.what = MSG_SEND_BROADCAST;

        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All bound clients share this one Messenger and its handler.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Closes the XMPP connection before the service is torn down.
        if (mConnection != null) {
            mConnection.closeSmackConnection();
        }

        super.onDestroy();

        Log.d(this.getClass().getName(), "SmackService Stoped");
    }
}
