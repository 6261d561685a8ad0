package im.xmpp.smack.server;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * XEP-0199 keep-alive for one connection, done by Smack's PingManager: the server is pinged once
 * the connection has received nothing for the ping interval, and the ping-failed listeners are
 * called when a ping gets no answer. Unlike PingManager.setDefaultPingInterval, the interval set
 * here also applies to a connection whose PingManager already exists (Smack creates one with every
 * connection).
 */
public class SmackPingManager {
    private static int defaultPingInterval = 30 * 60;
    private static final Map<XMPPConnection, SmackPingManager> INSTANCES = new WeakHashMap<>();

    private final PingManager pingManager;

    private SmackPingManager(XMPPConnection connection) {
        pingManager = PingManager.getInstanceFor(connection);
        pingManager.setPingInterval(defaultPingInterval);
    }

    /**
     * Interval in seconds for the managers got after this call.
     */
    public static void setDefaultPingInterval(int interval) {
        defaultPingInterval = interval;
        PingManager.setDefaultPingInterval(interval);
    }

    public static synchronized SmackPingManager getInstanceFor(XMPPConnection connection) {
        SmackPingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new SmackPingManager(connection);
            INSTANCES.put(connection, manager);
        } else {
            manager.pingManager.setPingInterval(defaultPingInterval);
        }
        return manager;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        pingManager.registerPingFailedListener(listener);
    }
}
