package com.qs.qserp.ui.vd;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorlalin.domain.vd.VDRecord;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.testing.Session;
import com.qs.qserp.testing.XmppDevice;

import java.util.List;

/** Shared steps of the work-group tests: records as the lists hand them over, rows, direct RPCs. */
final class WorkFixtures {
    private WorkFixtures() {
    }

    /** The robot's reply data of one RPC as lisi (checks and restores the robot's data beside the app). */
    static JsonNode rpc(String method, String json) throws Exception {
        JsonNode reply = new ObjectMapper().readTree(XmppDevice.ask("lisi", method, json));
        if (reply.path("result").asInt() < 0) {
            throw new AssertionError(method + ": " + reply);
        }
        return reply.path("data");
    }

    /** The VDRecord the record lists hand to the screens (get_inspect_records row). */
    static VDRecord record(int recordid) throws Exception {
        for (JsonNode r : rpc("get_inspect_records", "{\"offset\":0,\"pagecount\":100,\"platenumber\":\"\",\"platetype\":-1}").path("records")) {
            if (r.path("recordid").asInt() == recordid) {
                return Utils.jsonToObj(r, VDRecord.class);
            }
        }
        throw new AssertionError("no record " + recordid);
    }

    /** The booked goods row (get_service_goods_records) of the record with that encode, or null. */
    static JsonNode booked(int recordid, String encode) throws Exception {
        for (JsonNode g : rpc("get_service_goods_records", "{\"recordid\":\"" + recordid + "\",\"offset\":\"0\"}").path("goods")) {
            if (encode.equals(g.path("encode").asText())) {
                return g;
            }
        }
        return null;
    }

    /** The rows of a list: the screen's (recyclerId) or, with inDrawer, the one in the drawer's fragment. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(Session s, int recyclerId, boolean inDrawer) {
        return ((BaseQuickAdapter<T, ?>) list(s, recyclerId, inDrawer).getAdapter()).getData();
    }

    static RecyclerView list(Session s, int recyclerId, boolean inDrawer) {
        return inDrawer ? ((View) s.view(R.id.drawer_content)).findViewById(recyclerId) : s.view(recyclerId);
    }

    /** Taps a data row (childId 0) or a child view of it, as a finger would. */
    static void tapRow(Session s, int recyclerId, boolean inDrawer, int position, int childId) {
        RecyclerView rv = list(s, recyclerId, inDrawer);
        int at = position + ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayoutCount();
        rv.scrollToPosition(at);
        s.pump();
        View row = rv.findViewHolderForAdapterPosition(at).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        s.pump();
    }
}
