package im.xmpp.smack.model;

/**
 * Bundle keys shared by the client and the service on both sides of the Messenger exchange; each
 * value equals its constant's name. BUNDLE_BROADCAST_DATA is also the Intent extra in
 * pushMessageToClient and the chat text read for receiveChatMessage. BUNDLE_CHAT_ROOM_NICKNAME is
 * used both in chat room requests and in incoming join and chat results.
 */
public interface SmackBundleName {
    public final static String BUNDLE_CONNECTION_STATE     = "BUNDLE_CONNECTION_STATE";
    public final static String BUNDLE_MESSAGE_TO           = "BUNDLE_MESSAGE_TO";
    public final static String BUNDLE_MESSAGE_BODY         = "BUNDLE_MESSAGE_BODY";
    public final static String BUNDLE_XMPP_SERVER          = "BUNDLE_XMPP_SERVER";
    public final static String BUNDLE_XMPP_RESOURCE        = "BUNDLE_XMPP_RESOURCE";
    public final static String BUNDLE_USERNAME             = "BUNDLE_USERNAME";
    public final static String BUNDLE_PASSWORD             = "BUNDLE_PASSWORD";
    public final static String BUNDLE_CHAT_ROOM_ID         = "BUNDLE_CHAT_ROOM_ID";
    public final static String BUNDLE_CHAT_ROOM_NAME       = "BUNDLE_CHAT_ROOM_NAME";
    public final static String BUNDLE_CHAT_ROOM_PASSWORD   = "BUNDLE_CHAT_ROOM_PASSWORD";
    public final static String BUNDLE_CHAT_ROOM_NICKNAME   = "BUNDLE_CHAT_ROOM_NICKNAME";
    public final static String BUNDLE_CHAT_ROOM_MEMBER_ID  = "BUNDLE_CHAT_ROOM_MEMBER_ID";
    public final static String BUNDLE_CHAT_MESSAGE_FROM    = "BUNDLE_CHAT_MESSAGE_FROM";

    // RPC
    public final static String BUNDLE_RPC_MESSAGE_TO       = "BUNDLE_RPC_MESSAGE_TO";
    public final static String BUNDLE_RPC_MESSAGE_ID       = "BUNDLE_RPC_MESSAGE_ID";
    public final static String BUNDLE_RPC_MESSAGE_BODY     = "BUNDLE_RPC_MESSAGE_BODY";
    public final static String BUNDLE_RPC_MESSAGE_METHOD   = "BUNDLE_RPC_MESSAGE_METHOD";

    // Broadcast
    public final static String BUNDLE_BROADCAST_DATA       = "BUNDLE_BROADCAST_DATA";
    public final static String BUNDLE_BROADCAST_ACTION     = "BUNDLE_BROADCAST_ACTION";
}
