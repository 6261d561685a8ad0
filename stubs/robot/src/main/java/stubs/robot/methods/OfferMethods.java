package stubs.robot.methods;

import stubs.robot.Methods;

/** RPC methods of the offer of services and goods, checkout (issue 9). */
public final class OfferMethods {
    private OfferMethods() {
    }

    public static void register(Methods m) {
    }
}
