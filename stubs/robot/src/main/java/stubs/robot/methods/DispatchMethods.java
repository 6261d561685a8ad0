package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the work orders and dispatch (issue 10). */
public final class DispatchMethods {
    private DispatchMethods() {
    }

    public static void register(Methods m) {
    }
}
