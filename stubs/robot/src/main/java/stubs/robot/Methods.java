package stubs.robot;

import stubs.robot.methods.LoginMethods;
import stubs.robot.methods.VehicleMethods;
import stubs.robot.methods.InspectMethods;
import stubs.robot.methods.WorkMethods;
import stubs.robot.methods.OfferMethods;
import stubs.robot.methods.DispatchMethods;

import java.util.HashMap;
import java.util.Map;

/**
 * The robot's RPC methods by name. Each group of methods is a class in stubs.robot.methods with a static
 * register(Methods) that adds its methods; add one line per group here.
 */
public final class Methods {
    private final Map<String, RpcMethod> methods = new HashMap<>();

    public Methods() {
        LoginMethods.register(this);
        VehicleMethods.register(this);
        InspectMethods.register(this);
        WorkMethods.register(this);
        OfferMethods.register(this);
        DispatchMethods.register(this);
    }

    public void add(String name, RpcMethod method) {
        if (methods.put(name, method) != null) {
            throw new IllegalStateException("RPC method registered twice: " + name);
        }
    }

    public RpcMethod get(String name) {
        return methods.get(name);
    }
}
