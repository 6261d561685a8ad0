package im.xmpp.smack.model;

/**
 * Connection state codes passed in BUNDLE_CONNECTION_STATE. Negative values are failures, and 0 is
 * the unknown default.
 */
public interface SmackConnectionState {
    public int CONNECTING         = 4;
    public int AUTHENTICATED      = 2;
    public int CONNECTED          = 1;

    public int UNAUTHENTICATED    = 3;

    public int RECONNECTING       = 5;
    public int DISCONNECTED       = 6;

    public int UNKOWN             = 0;
    public int CONNECT_FAILED     = -1;
    public int AUTH_CONFLICT      = -2;
    public int CONNECT_ERRORED    = -100;
}
