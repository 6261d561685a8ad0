package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the stock screens, rescue, exhaust (issue 12). */
public final class StockMethods {
    private StockMethods() {
    }

    public static void register(Methods m) {
    }
}
