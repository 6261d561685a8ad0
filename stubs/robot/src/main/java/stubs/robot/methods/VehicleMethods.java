package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the vehicle records and reception (issue 6). */
public final class VehicleMethods {
    private VehicleMethods() {
    }

    public static void register(Methods m) {
    }
}
