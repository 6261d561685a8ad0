package com.qs.qserp.ui.vd;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qs.qserp.R;
import com.qs.qserp.testing.Session;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Steps the stock group's tests share. Their lists show placeholder rows whatever the reply holds, so a load is
 * seen in the robot's log (the request it answered) and in the spinner the reply stops.
 */
final class StockSteps {
    static final String USER = "zhangsan";
    private static final Path LOG = Session.ROBOT_LOG;

    private StockSteps() {
    }

    static long mark() throws Exception {
        return Files.size(LOG);
    }

    /** Whether the robot answered (result 0) USER's call of method whose params contain part, after mark. */
    static boolean answered(long mark, String method, String part) {
        try {
            byte[] all = Files.readAllBytes(LOG);
            String tail = new String(all, (int) Math.min(mark, all.length), all.length - (int) Math.min(mark, all.length),
                    StandardCharsets.UTF_8);
            for (String line : tail.split("\n")) {
                if (line.contains("rpc " + USER + " " + method + " ") && line.contains(part) && line.contains(" -> 0 ")) {
                    return true;
                }
            }
            return false;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Waits until the robot answered the call and the screen took the reply (its spinner stopped). */
    static void loaded(Session s, long mark, String method, String part) {
        s.waitUntil(method + " " + part + " answered", () -> answered(mark, method, part));
        SwipeRefreshLayout swipe = s.view(R.id.swipeLayout);
        s.waitUntil("reply taken", () -> !swipe.isRefreshing());
    }
}
