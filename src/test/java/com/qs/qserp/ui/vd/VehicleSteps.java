package com.qs.qserp.ui.vd;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.testing.Session;
import com.qs.qserp.testing.XmppDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Steps the vehicle group's tests share: list rows, finger taps on rows, the robot asked from another device. */
final class VehicleSteps {
    private VehicleSteps() {
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(RecyclerView rv) {
        return ((BaseQuickAdapter<T, ?>) rv.getAdapter()).getData();
    }

    /** The record ids of the list's rows, in order. */
    static List<Integer> recordids(RecyclerView rv) {
        List<Integer> ids = new ArrayList<>();
        for (Object r : rows(rv)) {
            ids.add(((VDRecord) r).getRecordid());
        }
        return ids;
    }

    /** A finger tap (or long press) on row n, scrolled into sight (for lists that take taps by touch). */
    static void tapRow(Session s, RecyclerView rv, int n, boolean longPress) {
        if (!longPress) {
            s.tapRow(rv, n);
            return;
        }
        rv.scrollToPosition(n);
        s.pump();
        rv.findViewHolderForAdapterPosition(n).itemView.performLongClick();
        s.pump();
    }

    static int indexOf(List<VDRecord> records, String plate) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getPlatenumber().equals(plate)) {
                return i;
            }
        }
        return -1;
    }

    /** A plate no record has yet: 川A + 5 letters/digits. */
    static String newPlate() {
        return "川A" + UUID.randomUUID().toString().replace("-", "").substring(0, 5).toUpperCase();
    }

    /** The reply envelope of an RPC the user makes from another device. */
    static JsonNode ask(String method, String json) throws Exception {
        return new ObjectMapper().readTree(XmppDevice.ask("zhangsan", method, json));
    }

    /** A car received at another device (brand 大众 朗逸); returns its record: record_id, vehicleInfo. */
    static JsonNode receive(String plate) throws Exception {
        return ask("add_inspect_record", "{\"record_id\":0,\"memo_receive\":\"\",\"vehicleInfo\":{\"platenumber\":\""
                + plate + "\",\"platetypecode\":1,\"brandItem\":{\"brandid\":6},\"seriesItem\":{\"seriesid\":601}}}").path("data");
    }

    /** Every record id of the shop, newest first, as the robot lists them. */
    static List<Integer> allRecordids() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JsonNode r : ask("get_inspect_records", "{\"offset\":0,\"pagecount\":1000,\"platenumber\":\"\",\"platetype\":-1}")
                .path("data").path("records")) {
            ids.add(r.path("recordid").asInt());
        }
        return ids;
    }

    static void remove(JsonNode received) throws Exception {
        ask("remove_inspect_records", "{\"service_id\":\"" + received.path("vehicleInfo").path("vehicleid").asInt() + "\"}");
    }
}
