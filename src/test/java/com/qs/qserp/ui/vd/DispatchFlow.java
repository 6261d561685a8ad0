package com.qs.qserp.ui.vd;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.testing.Session;
import com.qs.qserp.testing.XmppDevice;

import java.util.List;
import java.util.UUID;

/** Steps the dispatch tests share: list rows, taps on rows, the work-order list, the robot's own view. */
final class DispatchFlow {
    private DispatchFlow() {
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(Session s) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) s.view(R.id.rv_list)).getAdapter()).getData();
    }

    /** The row's view, scrolled into sight. */
    static View row(Session s, int position) {
        RecyclerView rv = s.view(R.id.rv_list);
        rv.scrollToPosition(position);
        s.pump();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String textInRow(Session s, int position, int id) {
        return ((TextView) row(s, position).findViewById(id)).getText().toString();
    }

    static void clickInRow(Session s, int position, int id) {
        row(s, position).findViewById(id).performClick();
        s.pump();
    }

    /** A finger tap on the row (for lists that take taps through a touch listener). */
    static void tapRow(Session s, int position) {
        s.tapRow(s.view(R.id.rv_list), position);
    }

    /** From the home screen: 施工单, search the plate, tap the record's row; returns the record screen. */
    static ActivityExecutionRecord openOrder(Session s, int recordid, String plate) {
        s.click(R.id.ll_shigong);
        s.waitFor(ExecutionInspectActivity.class);
        s.click(R.id.ll_search);
        s.type(R.id.et_plate, plate);
        s.click(R.id.iv_search);
        s.waitUntil("record " + recordid, () -> indexOf(rows(s), recordid) > -1
                && DispatchFlow.<VDRecord>rows(s).stream().allMatch(r -> r.getPlatenumber().contains(plate)));
        tapRow(s, indexOf(rows(s), recordid));
        return s.waitFor(ActivityExecutionRecord.class);
    }

    static int indexOf(List<VDRecord> records, int recordid) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getRecordid() == recordid) {
                return i;
            }
        }
        return -1;
    }

    static String newPlate() {
        return "川A" + UUID.randomUUID().toString().replace("-", "").substring(0, 5).toUpperCase();
    }

    /** A car received and the first n maintenance services booked on it at another device; returns its record id. */
    static int newOrder(String plate, int n) throws Exception {
        int id = ask("zhangsan", "add_inspect_record", "{\"record_id\":0,\"vehicleInfo\":{\"platenumber\":\""
                + plate + "\",\"platetypecode\":1,\"brandItem\":{\"brandid\":1}}}").path("record_id").asInt();
        StringBuilder services = new StringBuilder();
        for (int i = 0; i < n; i++) {
            services.append(i == 0 ? "" : ",").append("{\"id\":").append(11 + i).append(",\"name\":\"")
                    .append(SERVICES[i]).append("\",\"count\":1,\"price\":50}");
        }
        ask("zhangsan", "update_service_records", "{\"record_id\":" + id + ",\"services\":[" + services + "]}");
        return id;
    }

    static final String[] SERVICES = {"更换机油机滤", "更换空气滤芯", "更换空调滤芯", "更换火花塞", "更换蓄电池",
            "更换刹车油", "更换防冻液", "更换变速箱油", "清洗节气门", "更换雨刮片", "轮胎换位"};

    /** The robot's answer to an RPC made by the user from another device (the reply's data, or fails). */
    static JsonNode ask(String user, String method, String json) throws Exception {
        JsonNode reply = new ObjectMapper().readTree(XmppDevice.ask(user, method, json));
        if (reply.path("result").asInt() < 0) {
            throw new AssertionError(method + ": " + reply);
        }
        return reply.path("data");
    }

    /** The technicians' names per service of the record, as the robot holds them: "name:a,b;name:;..." */
    static String assigns(int recordid) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JsonNode row : ask("zhangsan", "get_service_assigns",
                "{\"recordid\":\"" + recordid + "\",\"offset\":\"0\",\"pagecount\":\"100\"}").path("serviceAssigns")) {
            b.append(row.path("service").path("name").asText()).append(':');
            for (JsonNode u : row.path("assignUsers")) {
                b.append(u.path("userRole").path("surname").asText()).append(u.path("record_id").asInt() == recordid ? "," : "?,");
            }
            b.append(';');
        }
        return b.toString();
    }
}
