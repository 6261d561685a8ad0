package stubs.robot;

/** One RPC method of the robot: works on the call's user, parameters and the shop's data, and answers. */
@FunctionalInterface
public interface RpcMethod {
    Reply call(Call call) throws Exception;
}
