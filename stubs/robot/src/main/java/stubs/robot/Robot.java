package stubs.robot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the shop's ERP server on XMPP: logs in as each robot of the data file ("robots":
 * erp-robot/SCQSErp, p-robot/CPad on im1.service.example) over STARTTLS, trusting the certificate in the
 * trust store the prosody script made, and answers every {@code jabber:iq:rpc} call (type get as the app
 * sends it, or set) with a result IQ of the same id whose data is {"result","message","data"}.
 * The caller is the user whose account name is the localpart of the IQ's from. It follows the
 * users' presence (the prosody script puts each company's users and the robots in one roster group)
 * to push broadcast actions to the company's online users.
 */
public final class Robot {
    public static final String ROBOT_DOMAIN = "im1.service.example";
    public static final String USER_DOMAIN = "im1.chat.example";

    private final Store store;
    private final Methods methods;
    private final List<XMPPTCPConnection> connections = new ArrayList<>();
    /** account name (lower case) -> full JIDs online */
    private final Map<String, Set<Jid>> online = new ConcurrentHashMap<>();

    public Robot(Store store, Methods methods) {
        this.store = store;
        this.methods = methods;
    }

    /** Connects and logs in every robot of the data file; returns once all are logged in. */
    public void start(Path trustStore, String trustPassword, int port) throws Exception {
        ProviderManager.addIQProvider(RpcIQ.ELEMENT, RpcIQ.NAMESPACE, new RpcProvider());
        SSLContext ssl = sslContext(trustStore, trustPassword);
        List<ObjectNode> robots = new ArrayList<>();
        synchronized (store) {
            for (JsonNode r : store.array("robots")) {
                robots.add((ObjectNode) r);
            }
        }
        for (ObjectNode r : robots) {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(r.path("username").asText(), r.path("password").asText())
                    .setResource(r.path("resource").asText())
                    .setXmppDomain(ROBOT_DOMAIN)
                    .setHostAddress(InetAddress.getByName(ROBOT_DOMAIN))
                    .setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setCustomSSLContext(ssl)
                    .build();
            XMPPTCPConnection connection = new XMPPTCPConnection(config);
            for (IQ.Type type : new IQ.Type[] {IQ.Type.get, IQ.Type.set}) {
                connection.registerIQRequestHandler(new AbstractIqRequestHandler(RpcIQ.ELEMENT, RpcIQ.NAMESPACE,
                        type, IQRequestHandler.Mode.async) {
                    @Override
                    public IQ handleIQRequest(IQ request) {
                        return answer((RpcIQ) request);
                    }
                });
            }
            if (connections.isEmpty()) {
                connection.addAsyncStanzaListener(this::presence, StanzaTypeFilter.PRESENCE);
            }
            connection.connect().login();
            ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
            connections.add(connection);
            log("logged in as " + connection.getUser());
        }
    }

    public void stop() {
        for (XMPPTCPConnection connection : connections) {
            connection.disconnect();
        }
    }

    private static SSLContext sslContext(Path trustStore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trustStore)) {
            keyStore.load(in, password.toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), new SecureRandom());
        return context;
    }

    private void presence(Stanza stanza) {
        Presence presence = (Presence) stanza;
        Jid from = presence.getFrom();
        if (from == null || from.getLocalpartOrNull() == null || from.getResourceOrNull() == null
                || !USER_DOMAIN.equals(from.getDomain().toString())) {
            return;
        }
        String username = from.getLocalpartOrNull().toString().toLowerCase();
        Set<Jid> jids = online.computeIfAbsent(username, k -> ConcurrentHashMap.newKeySet());
        if (presence.isAvailable()) {
            if (jids.add(from)) {
                log("online: " + from);
            }
        } else if (jids.remove(from)) {
            log("offline: " + from);
        }
    }

    private IQ answer(RpcIQ request) {
        Reply reply = call(request.getFrom(), request.getMethod(), request.getData());
        RpcIQ response = RpcIQ.response(reply.toJson());
        response.setType(IQ.Type.result);
        response.setStanzaId(request.getStanzaId());
        response.setTo(request.getFrom());
        return response;
    }

    private Reply call(Jid from, String method, String data) {
        String username = from == null || from.getLocalpartOrNull() == null ? "" : from.getLocalpartOrNull().toString();
        Reply reply;
        try {
            reply = dispatch(username, method, data);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error("服务器内部错误: " + e);
        }
        log("rpc " + username + " " + method + " " + (data == null ? "" : data) + " -> " + reply.result
                + " " + reply.message);
        return reply;
    }

    private Reply dispatch(String username, String method, String data) throws Exception {
        RpcMethod rpc = method == null ? null : methods.get(method);
        if (rpc == null) {
            return Reply.error("不支持的请求: " + method);
        }
        JsonNode params;
        if (data == null || data.trim().isEmpty()) {
            params = Store.MAPPER.createObjectNode();
        } else {
            try {
                params = Store.MAPPER.readTree(data);
            } catch (Exception e) {
                return Reply.error("请求数据格式错误");
            }
        }
        synchronized (store) {
            ObjectNode user = store.user(username);
            if (user == null) {
                return Reply.error("用户不存在: " + username);
            }
            ObjectNode company = store.company(user.path("companyid").asInt());
            return rpc.call(new Call(this, store, method, user, company, params, data));
        }
    }

    /**
     * Pushes an RPC IQ (type get, method-name = action, data = body as JSON) from the first robot to every
     * online user of the company, the way the app takes a broadcast (msg_add_inspect_record,
     * msg_update_inspect_record with a VDRecord). body is a JsonNode, a String of JSON, or an object
     * Jackson can write. The app's automatic error reply to the push is ignored. Returns how many were sent.
     */
    public int pushToCompany(int companyid, String action, Object body) {
        String json = body instanceof String ? (String) body : Store.MAPPER.valueToTree(body).toString();
        List<String> usernames = new ArrayList<>();
        synchronized (store) {
            for (ObjectNode user : store.findAll("users", "companyid", companyid)) {
                usernames.add(user.path("username").asText().toLowerCase());
            }
        }
        int sent = 0;
        for (String username : usernames) {
            for (Jid to : online.getOrDefault(username, Set.of())) {
                RpcIQ push = RpcIQ.call(action, json);
                push.setType(IQ.Type.get);
                push.setTo(to);
                try {
                    connections.get(0).sendStanza(push);
                    sent++;
                    log("push " + action + " -> " + to);
                } catch (Exception e) {
                    log("push " + action + " -> " + to + " failed: " + e);
                }
            }
        }
        return sent;
    }

    static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " robot: " + line);
    }
}
