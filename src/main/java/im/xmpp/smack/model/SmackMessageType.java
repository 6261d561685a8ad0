package im.xmpp.smack.model;

/**
 * 101 to 107 are request codes the client sends to the service. 201 to 206 are codes its reply
 * handler switches on.
 */
public interface SmackMessageType {
    int MSG_OPEN_CONNECTION = 101;
    int MSG_CLOSE_CONNECTION = 102;
    int MSG_GET_STATE = 103;

    int MSG_SEND_MESSAGE = 107;
    int MSG_SEND_GROUP_MESSAGE = 106;
    int MSG_CREATE_GROUP_CHATROOM = 105;
    int MSG_SEND_RPC_MESSAGE = 104;

    int MSG_STATE_CHANGED = 201;
    int MSG_CREATE_GROUP_CHATROOM_RESULT = 205;
    int MSG_RECEIVE_RPC_MESSAGE = 203;
    int MSG_SEND_BROADCAST = 204;
    int MSG_RECEIVE_CHAT_MESSAGE = 206;
}
