package com.qs.qserp.testing;

import com.qs.qserp.AppService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import im.xmpp.smack.model.RPCIQ;
import im.xmpp.smack.model.RPCJsonProvider;

/**
 * Another device of a user: a plain Smack login to the shared prosody (domain and resource as the app's
 * SmackService uses them, so logging in here while the app is logged in is "the same account elsewhere"),
 * which can also ask the robot an RPC.
 */
public final class XmppDevice {
    /** The resource SmackService always logs in with. */
    public static final String APP_RESOURCE = "ExampleErp";
    public static final String DOMAIN = "im1.chat.example";

    public final XMPPTCPConnection connection;

    public XmppDevice(String user, String password, String resource) {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Session.TRUST)) {
                trust.load(in, "changeit".toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user, password)
                    .setXmppDomain(DOMAIN)
                    .setHostAddress(InetAddress.getByName(DOMAIN))
                    .setResource(resource)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setCustomSSLContext(ssl)
                    .build());
            connection.connect().login();
        } catch (Exception e) {
            throw new IllegalStateException("XMPP login of " + user + "/" + resource, e);
        }
    }

    /** Sends an RPC to the app's robot and returns the reply's data text (the {"result","message","data"} JSON). */
    public String rpc(String method, String data) throws Exception {
        // the parser the app registers after each login (the one before it, RPCProvider, re-escapes the JSON)
        ProviderManager.addIQProvider(RPCIQ.ELEMENT, RPCIQ.NAMESPACE, new RPCJsonProvider());
        RPCIQ iq = new RPCIQ();
        iq.setData(method, data);
        iq.setTo(JidCreate.from(AppService.xmppRobots.get("default")));
        RPCIQ reply = connection.createStanzaCollectorAndSend(iq).nextResultOrThrow();
        return reply.getBody();
    }

    /** One RPC as the user from a short extra login (resource "probe", so no app login is disturbed). */
    public static String ask(String user, String method, String data) throws Exception {
        XmppDevice d = new XmppDevice(user, Session.password(user), "probe");
        try {
            return d.rpc(method, data);
        } finally {
            d.close();
        }
    }

    public void close() {
        connection.disconnect();
    }
}
