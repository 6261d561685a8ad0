package stubs.robot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * One RPC call as a method sees it: the calling user (from the IQ's from), the user's company, the
 * parameters (the data element parsed as JSON; an empty data element gives an empty object), the store
 * and the robot (for pushes to the company's online users).
 */
public final class Call {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final Robot robot;
    public final Store store;
    public final String method;
    /** The user's record in the data file ("users"), never null. */
    public final ObjectNode user;
    /** The user's company ("companies"), or null when the data file has none for the user. */
    public final ObjectNode company;
    public final JsonNode params;
    /** The data element's text as sent. */
    public final String raw;

    Call(Robot robot, Store store, String method, ObjectNode user, ObjectNode company, JsonNode params, String raw) {
        this.robot = robot;
        this.store = store;
        this.method = method;
        this.user = user;
        this.company = company;
        this.params = params;
        this.raw = raw;
    }

    public String username() {
        return user.path("username").asText();
    }

    public int userid() {
        return user.path("userid").asInt();
    }

    public int companyid() {
        return user.path("companyid").asInt();
    }

    /** A parameter as text ("" when absent). */
    public String str(String name) {
        JsonNode node = params.path(name);
        return node.isValueNode() ? node.asText() : "";
    }

    /** A parameter as int: the app sends most numbers as JSON strings ("42"), some as numbers. */
    public int integer(String name, int fallback) {
        return params.path(name).asInt(fallback);
    }

    /** The parameters mapped into a class (for bean bodies), or null when they do not map. */
    public <T> T bean(Class<T> type) {
        try {
            return Store.MAPPER.treeToValue(params, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The reception record ("records") of that id when it is of the caller's company, else null. */
    public ObjectNode record(int recordid) {
        ObjectNode record = recordid > 0 ? store.find("records", "recordid", recordid) : null;
        return record != null && record.path("companyid").asInt() == companyid() ? record : null;
    }

    /** The time now as the records write it: yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
