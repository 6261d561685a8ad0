package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the work detail, repair, labour fees, materials (issue 8). */
public final class WorkMethods {
    private WorkMethods() {
    }

    public static void register(Methods m) {
    }
}
