/*
 * Wraps one Smack XMPP TCP connection on behalf of a SmackService: it builds the connection from a
 * stored configuration builder, then connects and logs in on an AsyncTask. After login it
 * registers a catch-all stanza listener, ping monitoring, an RPC IQ provider and a chat listener.
 * Incoming RPC IQs go to the service's RPC or push callbacks, conference presences to
 * didJoinChatRoom, and chat and group messages to receiveChatMessage. Connection, reconnection and
 * ping events are mapped to integer codes that are sent to the service and cached for
 * getConnectionState. Joined rooms are cached by room id, so sendGroupMessage works only for rooms
 * that createOrJoinGroupChatRoom has joined.
 */
package im.xmpp.smack.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.orhanobut.logger.Logger;

import im.xmpp.smack.model.RPCIQ;
import im.xmpp.smack.model.RPCJsonProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class SmackConnectionManager implements
        ConnectionListener,
        PingFailedListener,
        ChatManagerListener,
        ChatMessageListener,
        StanzaListener,
        MessageListener,
        ReconnectionListener {

    private static final String TAG = SmackConnectionManager.class.getName();
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;
    /**
     * Last code passed to connectionStateChanged; stays 0 until the first event.
     */
    private int smackConnectionState = 0;
    private final SmackService mService;
    private XMPPTCPConnection mConnection;
    private ReconnectionManager mReConnection = null;
    /**
     * Keyed by the bare room id, without the conference domain; holds only rooms whose join
     * succeeded.
     */
    private HashMap<String, MultiUserChat> mMultiUserChats = new HashMap<String, MultiUserChat>(3);
    /**
     * Kept so closeSmackConnection can cancel a login that is still running.
     */
    private AsyncTask<Void, Void, Boolean> taskConnect = null;
    private int reconnctDelay = 10000;

    /**
     * Built again on every connect() call, so a builder swapped in with setConfigBuilder takes
     * effect at the next connect.
     */
    private XMPPTCPConnectionConfiguration.Builder configBuilder;
    private XMPPTCPConnectionConfiguration configuration;

    public SmackConnectionManager(SmackService service,
                                  String userName,
                                  String password) throws  XmppStringprepException{
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        try {
            // Resolves the server name with a blocking lookup; if it fails, the exception is
            // printed and construction continues with only the domain set.
            config.setHostAddress(InetAddress.getByName(service.getXmppServer()));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        config.setXmppDomain(service.getXmppServer());
        config.setUsernameAndPassword(userName,password);
        // TLS is mandatory for connections made through this constructor.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        mService = service;
        setConfigBuilder(config);
    }

    /**
     * The caller-supplied builder is stored as is; nothing is added to it.
     */
    public SmackConnectionManager(SmackService service,
                                  XMPPTCPConnectionConfiguration.Builder config) throws  XmppStringprepException{
        mService = service;
        setConfigBuilder(config);
    }

    public void setConfigBuilder(XMPPTCPConnectionConfiguration.Builder config) {
        this.configBuilder = config;
    }

    //传送rpc消息
    public void receiveRPCMessage( RPCIQ message ) {

        // Any exception thrown by the service is printed and swallowed, so one bad RPC payload
        // does not stop stanza processing.
        try {
            mService.receiveRPCMessage(message.getStanzaId(),message.getBody());

        } catch( Exception e ) {
            e.printStackTrace();
        }

    }

    //传送聊天消息
    public void receiveChatMessage(Message message,String nick) {

        try {
            // For group messages the sender is the room JID, so its localpart is the room id. If
            // the sender has no localpart, the resulting exception is caught here and the message
            // is dropped.
            mService.receiveChatMessage(message.getFrom().getLocalpartOrNull().toString(),message.getBody() , nick);

        } catch( Exception e ) {
            e.printStackTrace();
        }

    }

    //收到服务器主动推送的rpc消息
    public void receivePushedRPCMessage( RPCIQ message){
        try {
            // Pushed messages carry a method name that the service uses to route them; replies use
            // the stanza id instead.
            mService.pushMessageToClient(message.getMethod(),message.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加入聊天室成功
    public void didJoinChatRoom(String chatRoomId,String userName,String userid){
        mService.didJoinChatRoom( chatRoomId,  userName,  userid);
    }


    public boolean isSmackLogined() {
        // All three must hold; a connected but unauthenticated connection counts as not logged in.
        return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
    }

    public boolean createOrJoinGroupChatRoom(String roomId, String roomName, String roomPass, String userNcikName){
        try {

            // A cached room is reused. The message listener is added only when the instance is not
            // cached, so cached rooms do not get a second listener.
            MultiUserChat muc = mMultiUserChats.get(roomId);

            if ( muc == null ) {
                MultiUserChatManager mucm = MultiUserChatManager.getInstanceFor(mConnection);
                muc = mucm.getMultiUserChat(
                        JidCreate.entityBareFrom(
                                roomId + "@conference." + mService.getXmppServer()));
                muc.addMessageListener( this );
            }

            MucEnterConfiguration.Builder builder = muc.getEnterConfigurationBuilder(
                    Resourcepart.from(userNcikName))
                    .withPassword(roomPass);

            // Request to receive the history since a given date
            //从prefs中读取上次群聊消息时间

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mService );
            // Defaults to now, so on a first join, with no group message ever recorded, the
            // requested history is effectively empty. processMessage updates this key on every
            // groupchat message.
            long last_time_ms = prefs.getLong("last_group_message_received", new Date().getTime());
            builder.requestHistorySince(new Date(last_time_ms));

            muc.createOrJoin(builder.build() );

            // The room name is set and the room is made persistent. An XMPPException while
            // fetching or submitting the form is ignored, so the join still counts as a success.
            try{
                Form form = muc.getConfigurationForm().createAnswerForm();
                form.setAnswer("muc#roomconfig_roomname", roomName);
                form.setAnswer("muc#roomconfig_persistentroom", true);
                muc.sendConfigurationForm( form );

            }catch (XMPPException e2){
                //空实现
            }

            // The room is cached only after createOrJoin returns without throwing.
            mMultiUserChats.put(roomId, muc);

            // Passes the full JID string of the logged-in user and the nickname used in the room.
            didJoinChatRoom(roomId, getUsername(),userNcikName);

            return true;

        } catch (XmppStringprepException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        }catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        }catch (MultiUserChatException.MucAlreadyJoinedException e) {

            //连接成功但是发生已加入异常
            didJoinChatRoom(roomId, getUsername(),userNcikName);
            return true;
        }

        // Reached after any of the other caught exceptions, which are only printed.
        return false;

    }

    public void connect() throws XmppStringprepException {

        // When already logged in, the service is told state 2 again and no new connection is
        // built.
        if( isSmackLogined() ) {
            connectionStateChanged(2);
            return;
        }

        this.configuration = this.configBuilder.build();
        // A new connection object is created on each call. The listener is attached before
        // connecting so the connected and authenticated callbacks reach this class.
        this.mConnection = new XMPPTCPConnection(this.configuration);
        mConnection.addConnectionListener(this);

        //发起连接
        taskConnect = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... arg0) {

                try {

                    // connect() must finish before login(); both block, which is why they run in
                    // doInBackground.
                    mConnection.connect();
                    mConnection.login();

                    if (mConnection.isAuthenticated()) {

                        // The filter accepts every stanza, so processStanza sees all IQs,
                        // presences and messages.
                        mConnection.addAsyncStanzaListener(SmackConnectionManager.this, new StanzaFilter() {
                            @Override
                            public boolean accept(Stanza stanza) {
                                return true;
                            }
                        });

                        // The ping interval of 10 is set as the default before the ping manager
                        // instance for this connection is obtained. Ping failures then call
                        // pingFailed.
                        SmackPingManager.setDefaultPingInterval(10);
                        SmackPingManager tempPingManager = SmackPingManager.getInstanceFor(mConnection);
                        tempPingManager.registerPingFailedListener(SmackConnectionManager.this);

                        // Registers a parser so that query elements in the jabber:iq:rpc namespace
                        // arrive as RPCIQ, which processStanza checks with instanceof.
                        ProviderManager.addIQProvider(
                                "query",
                                "jabber:iq:rpc",
                                new RPCJsonProvider());

                    /* 加入监听器*/

                        ChatManager chatManager = ChatManager.getInstanceFor(mConnection);
                        chatManager.addChatListener(SmackConnectionManager.this);

                        return true;

                    } else {
                        // If the connection is not authenticated after login, it is dropped and
                        // the code falls through to report state 3.
                        mConnection.disconnect();
                        Log.i(TAG, "Authentication failure");
                    }

                }catch(Exception e) {
                    //清空连接
                    if (mConnection != null)
                        mConnection.disconnect();
                    e.printStackTrace();
                    // Only a ConnectionException (server unreachable) reports -1; every other
                    // exception falls through to state 3.
                    if(e instanceof SmackException.ConnectionException) {
                        connectionStateChanged(-1);
                        return false;
                    }
                }

                //登录失败
                connectionStateChanged(3);
                return false;
            }

            @Override
            protected void onPostExecute(Boolean bIsConnectionSuccess) {
                // Both branches are empty, because state changes are reported from doInBackground
                // and the listener callbacks.
                if (bIsConnectionSuccess) {
                } else {
                }

            }

        };

        taskConnect.execute();

    }

    public String getUsername(){
        // Returns the full JID string of the logged-in user, including the resource.
        return mConnection.getUser().toString();
    }

    public void closeSmackConnection() {

        // The reconnection manager is cleared so that the next authenticated callback creates and
        // enables it again for the new connection.
        if (mReConnection != null) {
            mReConnection.disableAutomaticReconnection();
            mReConnection = null;
        }
        if (mConnection != null)
            mConnection.disconnect();
        if (taskConnect != null) {
            // Cancelling interrupts a login in progress; mConnection is nulled afterwards, so
            // isSmackLogined becomes false.
            taskConnect.cancel(true);
        }
        mConnection = null;
    }

    public void sendStanza(IQ iq) throws SmackException.NotConnectedException, InterruptedException {

        // Fails fast with NotConnectedException unless the connection is both connected and
        // authenticated.
        if(isSmackLogined()) {
            mConnection.sendStanza(iq);
        }else{
            throw new SmackException.NotConnectedException();
        }
    }

    public boolean sendGroupMessage(String message, String roomId) {

        // Only rooms cached by a successful createOrJoinGroupChatRoom can be used; an unknown
        // roomId returns false without sending.
        MultiUserChat muc = mMultiUserChats.get(roomId);
        if (muc == null) {
            return false;
        }

        try {
            muc.sendMessage(message);
            return true;

        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;

    }

    public boolean sendMessage(String message, String userId) {
        try {
            ChatManager chatManager = ChatManager.getInstanceFor(mConnection);
            // Creates a new Chat on each call to userId@<server> with no listener of its own.
            // Replies reach this class through the listener that chatCreated attaches.
            Chat chat = chatManager.createChat(JidCreate.entityBareFrom(userId + "@" + mService.getXmppServer()), null);
            chat.sendMessage( message );
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return false;

    }


    public int getConnectionState(){
        return smackConnectionState;
    }

    private void connectionStateChanged(int state){
        // The service is notified before the field is updated, so getConnectionState still returns
        // the previous code during that callback.
        mService.smackStateChanged(state);

        smackConnectionState = state;
    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.ConnectionListener#authenticated(org.jivesoftware.smack.XMPPConnection, boolean)
	 */
    @Override
    public void authenticated(XMPPConnection arg0, boolean arg1) {

        // Created once, on the first authentication of a connection; later authentications reuse
        // it until closeSmackConnection clears it.
        if (mReConnection == null){
            mReConnection = ReconnectionManager.getInstanceFor(mConnection);
            mReConnection.enableAutomaticReconnection();
            mReConnection.addReconnectionListener(this);
        }

        connectionStateChanged(2);

        Log.i(TAG, "authenticated()");

        if (arg1)
            Log.i(TAG, "重连成功");

    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.ConnectionListener#connected(org.jivesoftware.smack.XMPPConnection)
     */
    @Override
    public void connected(XMPPConnection arg0) {

        connectionStateChanged(1);
        Log.i(TAG, "connected()");

    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.ConnectionListener#connectionClosed()
     */
    @Override
    public void connectionClosed() {

        connectionStateChanged(6);
        Log.i(TAG, "connectionClosed()");

    }

    /* (non-Javadoc)
     * @see org.jivesoftware.smack.ConnectionListener#connectionClosedOnError(java.lang.Exception)
     */
    @Override
    public void connectionClosedOnError(Exception e) {

        Log.i(TAG, "connectionClosedOnError()");

        // Makes sure the socket is closed before the error is reported.
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }

        Log.e(TAG, Log.getStackTraceString(e.fillInStackTrace()));

        if(e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException xe = (XMPPException.StreamErrorException) e;
            StreamError error = xe.getStreamError();

            // A stream conflict reports -2 and skips the generic state; any other error, or a
            // non-stream error, reports 5.
            if(error.getCondition()== StreamError.Condition.conflict){
                connectionStateChanged(-2);
                return;

            }

        }
        connectionStateChanged(5);
    }


    @Override
    public void reconnectingIn(int arg0) {
        //正在重连
        connectionStateChanged(5);
        Log.i(TAG, "reconnectingIn():" + arg0);

    }



    @Override
    public void reconnectionSuccessful() {
        //重连成功
        connectionStateChanged(1);
        Log.i(TAG, "reconnectionSuccessful()");

    }

    @Override
    public void reconnectionFailed(Exception arg0) {
        //重连失败
        connectionStateChanged(6);
        Log.i(TAG, "reconnectionFailed()");

    }

    @Override
    public void pingFailed() {

        Log.i(TAG, "pingFailed()");
        // A failed ping tears down the connection and reports 5, the same as an error closure.
        if(mConnection.isConnected())
            mConnection.disconnect();
        connectionStateChanged(5);

    }


    //检查当前网络状况
    public static int getNetworkState(Context context){

        // Returns the platform type constant of the active network, for example
        // ConnectivityManager.TYPE_WIFI, or -1 when no network is available and connected. It does
        // not return the NETWORN_ values.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo =  cm.getActiveNetworkInfo();
        if (networkInfo != null&&networkInfo.isAvailable() &&  networkInfo.isConnected() ){
            return networkInfo.getType();
        }
        return -1;

    }

    @Override
    public void chatCreated(Chat chat, boolean b) {
        Logger.d("chatCreated()");
        // Called for chats created both locally and remotely; adding this listener sends their
        // messages to processMessage.
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        Log.i(TAG, "processMessage()");
        // Chat messages and room messages share one handler.
        processMessage( message );
    }

    @Override
    public void processMessage(Message packet) {
        Log.i( TAG, "processMessage From:"+ packet.getFrom().getLocalpartOrNull()
                +"  Type-->"+packet.getType()+"  Body-->"+ packet.getBody() );
        String nick = null;
        // Group messages record the receive time for the history request on the next join. The
        // nick is the occupant resource of the room JID; it stays null for one-to-one messages.
        if(packet.getType() == Message.Type.groupchat){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
            prefs.edit().putLong("last_group_message_received",new Date().getTime()).apply();
            nick = packet.getFrom().getResourceOrEmpty().toString();
        }

        receiveChatMessage( packet, nick );
    }

    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
        if( packet instanceof IQ ) {
            if( packet instanceof RPCIQ ){
                //接收到rpc消息
                RPCIQ result = (RPCIQ)packet;

                // Switches on the IQ type string: "result" and "error" both go to
                // receiveRPCMessage, "get" is treated as a server push, and any other type, such
                // as "set", is only logged.
                switch (result.getType().toString()) {
                    case "result":
                        //接收到正式的rpc请求的响应IQ包
                        receiveRPCMessage( result );
                        break;

                    case "get":
                        //接收到服务器主动推送的IQ
                        receivePushedRPCMessage( result );
                        break;

                    case "error":
                        //接收到服务器返回的rpc错误消息返回
                        receiveRPCMessage( result );
                        break;

                    default:
                        Log.e( TAG, result.toXML().toString() );
                        break;
                }

            }else{
                Log.e( TAG, packet.toXML().toString() );
            }


        }else if( packet instanceof Presence ){
            //接受到presence
            Presence presence = (Presence)packet;

            // Only presences addressed to this user's full JID, from a domain whose name contains
            // "conference", are handled; all others are logged and ignored.
            if( !presence.getTo().equals(mConnection.getUser()) ||
                    !presence.getFrom().getDomain().toString().contains("conference") ){

                Log.e( TAG, packet.toXML().toString() );
                return;
            }

            // The muc#user extension carries the occupant item. Its JID is read only when present;
            // presences without one are dropped silently.
            MUCUser mucUser = (MUCUser)packet.getExtension("x", "http://jabber.org/protocol/muc#user");

            if( mucUser != null ){

                MUCItem mucItem = mucUser.getItem();

                // Passes the room id from the sender's localpart, the occupant's real JID
                // localpart and the room nickname from the sender's resource.
                if( mucItem != null && mucItem.getJid() != null ){
                    //用id作为群标识来管理消息
                    didJoinChatRoom(packet.getFrom().getLocalpartOrNull().toString(),
                            mucItem.getJid().getLocalpartOrNull().toString(),
                            packet.getFrom().getResourceOrEmpty().toString());
                }
            }

        }

    }
}
