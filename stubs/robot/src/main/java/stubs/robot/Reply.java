package stubs.robot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The answer body the app parses: {"result":int,"message":str,"data":...}; result &lt; 0 is an error. */
public final class Reply {
    public final int result;
    public final String message;
    public final JsonNode data;

    private Reply(int result, String message, JsonNode data) {
        this.result = result;
        this.message = message;
        this.data = data;
    }

    /** Success with data: a JsonNode, or any object Jackson can turn into one (null gives JSON null). */
    public static Reply ok(String message, Object data) {
        return ok(0, message, data);
    }

    /** Success with another result code &gt;= 0 (some screens take only result &gt;= 1 as success). */
    public static Reply ok(int result, String message, Object data) {
        return new Reply(result, message, Store.MAPPER.valueToTree(data));
    }

    public static Reply ok(String message) {
        return ok(message, null);
    }

    /** Failure: result -1, the message is shown to the user. */
    public static Reply error(String message) {
        return error(-1, message);
    }

    public static Reply error(int result, String message) {
        return new Reply(result < 0 ? result : -1, message, null);
    }

    public String toJson() {
        ObjectNode node = Store.MAPPER.createObjectNode();
        node.put("result", result);
        node.put("message", message);
        node.set("data", data);
        return node.toString();
    }
}
