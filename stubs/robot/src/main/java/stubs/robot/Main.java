package stubs.robot;

import stubs.http.HttpStandIn;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the shop's server stand-ins in one process: the HTTP stand-in (ports 80 and 6688 on 127.0.0.1) and
 * the ERP robot (XMPP, logs in to prosody on 5222). Both share the data read from the data file.
 * Options (defaults in brackets): --data FILE [stubs/robot/data.json] --repo DIR [.]
 * --trust FILE [/tmp/qserp-xmpp/certs/xmpp-trust.p12] --trust-pass PW [changeit] --files DIR [/tmp/qserp-run/files]
 * --bind ADDR [127.0.0.1] --xmpp-port N [5222]. Run with -Djdk.net.hosts.file=stubs/hosts.
 * Prints "http ready" and "robot ready" once each side serves.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        opt.put("data", "stubs/robot/data.json");
        opt.put("repo", ".");
        opt.put("trust", "/tmp/qserp-xmpp/certs/xmpp-trust.p12");
        opt.put("trust-pass", "changeit");
        opt.put("files", "/tmp/qserp-run/files");
        opt.put("bind", "127.0.0.1");
        opt.put("xmpp-port", "5222");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--") || !opt.containsKey(args[i].substring(2))) {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
            opt.put(args[i].substring(2), args[i + 1]);
        }
        Store store = Store.load(Path.of(opt.get("data")));

        HttpStandIn http = new HttpStandIn(store, Path.of(opt.get("files")), Path.of(opt.get("repo")));
        http.start(opt.get("bind"), 80, 6688);
        System.out.println("http ready on " + opt.get("bind") + ":80 and :6688");

        Robot robot = new Robot(store, new Methods());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            robot.stop();
            http.stop();
        }));
        robot.start(Path.of(opt.get("trust")), opt.get("trust-pass"), Integer.parseInt(opt.get("xmpp-port")));
        System.out.println("robot ready");
        new CountDownLatch(1).await();
    }
}
