package stubs.robot.methods;

import stubs.robot.Methods;

/**
 * RPC methods of the stock screens, rescue, exhaust (issue 12). Those screens send only get_inspect_records
 * (VehicleMethods), get_goods (OfferMethods) and get_users_by_role (DispatchMethods), so none is added here.
 */
public final class StockMethods {
    private StockMethods() {
    }

    public static void register(Methods m) {
    }
}
