package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the vehicle inspection and its report (issue 7). */
public final class InspectMethods {
    private InspectMethods() {
    }

    public static void register(Methods m) {
    }
}
