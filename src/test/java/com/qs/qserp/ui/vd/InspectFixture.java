package com.qs.qserp.ui.vd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qs.qserp.testing.XmppDevice;

import java.util.Random;

import static org.junit.Assert.assertEquals;

/**
 * The inspection tests' own record: a vehicle received for the test (a new plate, so the seeded records stay as
 * they are), asked about and changed through the robot as another device of the user (lisi, the technician), removed at the end.
 */
final class InspectFixture {
    static final String USER = "lisi";
    static final ObjectMapper JSON = new ObjectMapper();
    final String plate;
    final int recordid;
    final int vehicleid;

    InspectFixture() {
        Random random = new Random();
        plate = String.format("川A%c%04d", (char) ('A' + random.nextInt(26)), random.nextInt(10000));
        JsonNode data = ok("add_inspect_record", "{\"record_id\":0,\"memo_receive\":\"\",\"vehicleInfo\":{\"platenumber\":\""
                + plate + "\",\"platetypecode\":1,\"miles\":8000,\"brandItem\":{\"brandid\":1},\"seriesItem\":{\"seriesid\":101}}}");
        recordid = data.path("record_id").asInt();
        vehicleid = data.path("vehicleInfo").path("vehicleid").asInt();
    }

    /** The robot's reply envelope to one RPC of zhangsan. */
    static JsonNode rpc(String method, String data) {
        try {
            return JSON.readTree(XmppDevice.ask(USER, method, data));
        } catch (Exception e) {
            throw new IllegalStateException(method, e);
        }
    }

    /** The data of an RPC that must succeed. */
    static JsonNode ok(String method, String data) {
        JsonNode reply = rpc(method, data);
        assertEquals(method + ": " + reply, 0, reply.path("result").asInt(-1));
        return reply.path("data");
    }

    /** Rates sub-items of one item of the record: pairs of itemsubid, rs. */
    void rate(int itemid, int... subAndRs) {
        StringBuilder subs = new StringBuilder();
        for (int i = 0; i < subAndRs.length; i += 2) {
            subs.append(i == 0 ? "" : ",").append("{\"item_sub_id\":").append(subAndRs[i]).append(",\"rs\":")
                    .append(subAndRs[i + 1]).append('}');
        }
        ok("add_inspectitem_record", "{\"record_id\":" + recordid + ",\"item_id\":" + itemid + ",\"memo\":\"\",\"itemSubRecords\":["
                + subs + "]}");
    }

    JsonNode checklist() {
        return ok("get_inspectitem_list", "{\"recordid\":\"" + recordid + "\"}");
    }

    void remove() {
        rpc("remove_inspect_records", "{\"service_id\":\"" + vehicleid + "\"}");
    }
}
