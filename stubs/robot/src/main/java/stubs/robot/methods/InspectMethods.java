package stubs.robot.methods;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.robot.Call;
import stubs.robot.Methods;
import stubs.robot.Reply;
import stubs.robot.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RPC methods of the vehicle inspection and its report: the checklist of a record
 * (get_inspectitem_list), the batch "good" (add_inspectitem_record_batch), the record's remark
 * (update_inspect_memo), one item's results, memo and pictures (get_inspectitem_record,
 * add_inspectitem_record, add_picture, remove_picture) and the report (generate_inspect_report,
 * get_inspect_report, revoke_inspect_report).
 * <p>
 * Data (stubs/robot/data-inspect.json): "inspect_categories" {categoryid, companyid, name, sortby},
 * "inspect_items" {itemid, companyid, categoryid, name, memo}, "inspect_item_subs" {itemsubid, itemid, name,
 * status_1..3} (the company's checklist), "inspect_sub_records" {id, record_id, item_id, item_sub_id, rs,
 * rs_txt} (one rating per record and sub-item: 1 good, 2 watch, 3 urgent), "inspect_item_records"
 * {record_id, item_id, memo}, "inspect_pictures" {id, recordid, itemid, picturetypecode, pictureurl (file
 * name), username (the uploader: the file is stored under username/recordid/)}, "inspections" {recordid,
 * memo, report_time} and "inspect_settings".httpheader (where uploaded pictures are served). The records
 * themselves are the "records" (VDRecord rows) of the vehicle group: a record whose status is 200
 * (inspected) or more has its report and can no longer be changed; revoking the report sets it back to 100.
 */
public final class InspectMethods {
    static final String RECORDS = "records";
    static final String CATEGORIES = "inspect_categories";
    static final String ITEMS = "inspect_items";
    static final String SUBS = "inspect_item_subs";
    static final String SUB_RECORDS = "inspect_sub_records";
    static final String ITEM_RECORDS = "inspect_item_records";
    static final String PICTURES = "inspect_pictures";
    static final String INSPECTIONS = "inspections";

    static final int STATUS_INSPECTING = 100;
    static final int STATUS_INSPECTED = 200;
    static final int STATUS_BILL = 300;

    private InspectMethods() {
    }

    public static void register(Methods m) {
        m.add("get_inspectitem_list", InspectMethods::getInspectitemList);
        m.add("add_inspectitem_record_batch", InspectMethods::addInspectitemRecordBatch);
        m.add("update_inspect_memo", InspectMethods::updateInspectMemo);
        m.add("get_inspectitem_record", InspectMethods::getInspectitemRecord);
        m.add("add_inspectitem_record", InspectMethods::addInspectitemRecord);
        m.add("add_picture", InspectMethods::addPicture);
        m.add("remove_picture", InspectMethods::removePicture);
        m.add("generate_inspect_report", InspectMethods::generateInspectReport);
        m.add("get_inspect_report", InspectMethods::getInspectReport);
        m.add("revoke_inspect_report", InspectMethods::revokeInspectReport);
    }

    /** {recordid}: VDInspectComboItem {vehicleInfo, memo, categoryItems:[{category, inspectItems}]}. */
    static Reply getInspectitemList(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        ObjectNode data = call.store.root().objectNode();
        data.set("vehicleInfo", vehicleInfo(call.store, record));
        data.put("memo", inspection(call.store, record).path("memo").asText(""));
        ArrayNode categoryItems = data.putArray("categoryItems");
        for (ObjectNode category : categories(call.store, record.path("companyid").asInt())) {
            ArrayNode items = call.store.root().arrayNode();
            for (ObjectNode item : items(call.store, category)) {
                items.add(item(call.store, record, item, false));
            }
            if (items.size() > 0) {
                ObjectNode ci = categoryItems.addObject();
                ci.set("category", category(category));
                ci.set("inspectItems", items);
            }
        }
        return Reply.ok("获取成功", data);
    }

    /** {recordid:int, itemSubIds:[int]}: every listed sub-item not yet rated for the record is rated 1 (good). */
    static Reply addInspectitemRecordBatch(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.error(-2, "检测已完成，无法修改数据");
        }
        JsonNode ids = call.params.path("itemSubIds");
        if (!ids.isArray() || ids.size() == 0) {
            return Reply.error(-3, "没有未检测的项目");
        }
        List<ObjectNode> subs = new ArrayList<>();
        for (JsonNode id : ids) {
            ObjectNode sub = sub(call.store, record, id.asInt(0));
            if (sub == null) {
                return Reply.error(-4, "检测项目不存在: " + id.asText());
            }
            subs.add(sub);
        }
        int set = 0;
        for (ObjectNode sub : subs) {
            if (subRecord(call.store, record, sub.path("itemsubid").asInt()) == null) {
                rate(call.store, record, sub, 1);
                set++;
            }
        }
        return Reply.ok("已将" + set + "项设为良好");
    }

    /** {recordid, memo}: the remark of the whole inspection; an empty remark is refused. */
    static Reply updateInspectMemo(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.error(-2, "检测已完成，无法修改数据");
        }
        String memo = call.str("memo").trim();
        if (memo.isEmpty()) {
            return Reply.error(-3, "备注内容不能为空");
        }
        inspection(call.store, record).put("memo", memo);
        return Reply.ok("备注已保存");
    }

    /** {recordid, itemid}: VDInspectItemRecord of that item in the record. */
    static Reply getInspectitemRecord(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        ObjectNode item = item(call.store, record, call.integer("itemid", 0));
        if (item == null) {
            return Reply.error("检测项目不存在");
        }
        int recordid = record.path("recordid").asInt();
        int itemid = item.path("itemid").asInt();
        ObjectNode data = call.store.root().objectNode();
        data.put("record_id", recordid);
        data.put("item_id", itemid);
        data.put("record_status", record.path("status").asInt());
        data.put("memo", itemMemo(call.store, recordid, itemid));
        data.put("httpheader", httpheader(call.store));
        ArrayNode pictures = data.putArray("pictures");
        for (ObjectNode p : pictures(call.store, recordid, itemid)) {
            pictures.add(picture(p, true));
        }
        ArrayNode subRecords = data.putArray("itemSubRecords");
        for (ObjectNode r : call.store.findAll(SUB_RECORDS, "record_id", recordid)) {
            if (r.path("item_id").asInt() == itemid) {
                subRecords.add(r.deepCopy());
            }
        }
        return Reply.ok("获取成功", data);
    }

    /** VDInspectItemRecord {record_id, item_id, memo, itemSubRecords:[{item_sub_id, rs}]}: saves one item. */
    static Reply addInspectitemRecord(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.error(-2, "检测已完成，无法修改数据");
        }
        ObjectNode item = item(call.store, record, call.integer("item_id", 0));
        if (item == null) {
            return Reply.error("检测项目不存在");
        }
        int itemid = item.path("itemid").asInt();
        Map<ObjectNode, Integer> ratings = new LinkedHashMap<>();
        for (JsonNode r : call.params.path("itemSubRecords")) {
            ObjectNode sub = sub(call.store, record, r.path("item_sub_id").asInt(0));
            int rs = r.path("rs").asInt(0);
            if (sub == null || sub.path("itemid").asInt() != itemid) {
                return Reply.error(-3, "检测项目不存在: " + r.path("item_sub_id").asText());
            }
            if (rs < 1 || rs > 3 || status(sub, rs).isEmpty()) {
                return Reply.error(-4, "检测结果无效: " + sub.path("name").asText());
            }
            ratings.put(sub, rs);
        }
        for (Map.Entry<ObjectNode, Integer> e : ratings.entrySet()) {
            rate(call.store, record, e.getKey(), e.getValue());
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode itemRecord = null;
        for (ObjectNode r : call.store.findAll(ITEM_RECORDS, "record_id", recordid)) {
            if (r.path("item_id").asInt() == itemid) {
                itemRecord = r;
            }
        }
        if (itemRecord == null) {
            itemRecord = call.store.array(ITEM_RECORDS).addObject();
            itemRecord.put("record_id", recordid);
            itemRecord.put("item_id", itemid);
        }
        itemRecord.put("memo", call.str("memo"));
        return Reply.ok("保存成功");
    }

    /** VDPicture {recordid, itemid, picturetypecode, pictureurl (file name)}: the picture with its new id. */
    static Reply addPicture(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.error(-2, "检测已完成，无法修改数据");
        }
        ObjectNode item = item(call.store, record, call.integer("itemid", 0));
        if (item == null) {
            return Reply.error("检测项目不存在");
        }
        int type = call.integer("picturetypecode", 0);
        boolean known = false;
        for (JsonNode t : call.store.section("lists").path("picturetypelist")) {
            known |= t.path("key").asInt() == type;
        }
        if (!known) {
            return Reply.error(-3, "图片类型无效: " + type);
        }
        String name = call.str("pictureurl").trim();
        if (name.isEmpty() || name.contains("/") || name.contains("\\")) {
            return Reply.error(-4, "图片文件名无效");
        }
        int id = call.store.nextId(PICTURES, "id");
        ObjectNode p = call.store.array(PICTURES).addObject();
        p.put("id", id);
        p.put("recordid", record.path("recordid").asInt());
        p.put("itemid", item.path("itemid").asInt());
        p.put("picturetypecode", type);
        p.put("pictureurl", name);
        p.put("username", call.username());
        p.put("created", Call.now());
        return Reply.ok("图片已添加", picture(p, false));
    }

    /** VDPicture {id, recordid}: removes that picture of the record. */
    static Reply removePicture(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.error(-2, "检测已完成，无法修改数据");
        }
        int id = call.integer("id", 0);
        ArrayNode pictures = call.store.array(PICTURES);
        for (int i = 0; i < pictures.size(); i++) {
            JsonNode p = pictures.get(i);
            if (p.path("id").asInt() == id && p.path("recordid").asInt() == record.path("recordid").asInt()) {
                pictures.remove(i);
                return Reply.ok("图片已删除");
            }
        }
        return Reply.error(-3, "图片不存在");
    }

    /** {recordid:int}: makes the report of the record (status 200, inspector = caller) and pushes the record. */
    static Reply generateInspectReport(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (locked(record)) {
            return Reply.ok("检测报告已生成");
        }
        if (report(call.store, record).path("inspectItems").size() == 0) {
            return Reply.error(-2, "尚无检测结果，无法生成报告");
        }
        String now = Call.now();
        record.put("status", STATUS_INSPECTED);
        record.put("inspector", call.userid());
        record.put("updated", now);
        inspection(call.store, record).put("report_time", now);
        call.robot.pushToCompany(record.path("companyid").asInt(), "msg_update_inspect_record", record);
        return Reply.ok("检测报告已生成");
    }

    /** {recordid}: VDInspectReport of a record whose report is made. */
    static Reply getInspectReport(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        if (!locked(record)) {
            return Reply.error(-2, "检测报告尚未生成");
        }
        return Reply.ok("获取成功", report(call.store, record));
    }

    /** {recordid:int}: takes the report back (status 100) so the inspection can be changed again. */
    static Reply revokeInspectReport(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("检测记录不存在");
        }
        int status = record.path("status").asInt();
        if (status < STATUS_INSPECTED) {
            return Reply.error(-2, "检测报告尚未生成");
        }
        if (status >= STATUS_BILL) {
            return Reply.error(-3, "该车已提交结账，无法撤消报告");
        }
        record.put("status", STATUS_INSPECTING);
        record.put("updated", Call.now());
        inspection(call.store, record).put("report_time", "");
        call.robot.pushToCompany(record.path("companyid").asInt(), "msg_update_inspect_record", record);
        return Reply.ok("报告已撤消");
    }

    // ---- shared with the HTTP stand-in (report page), callers hold the store's lock ----

    /** The record of that id, or null. */
    public static ObjectNode record(Store store, int recordid) {
        return recordid > 0 ? store.find(RECORDS, "recordid", recordid) : null;
    }

    /** VDInspectReport {vehicleInfo, inspector, inspect_time, inspect_company, inspectItems (the rated ones)}. */
    public static ObjectNode report(Store store, ObjectNode record) {
        ObjectNode report = store.root().objectNode();
        report.set("vehicleInfo", vehicleInfo(store, record));
        ObjectNode inspector = store.find("users", "userid", record.path("inspector").asInt());
        report.put("inspector", inspector == null ? "" : inspector.path("surname").asText());
        String time = inspection(store, record).path("report_time").asText("");
        report.put("inspect_time", time.isEmpty() && locked(record) ? record.path("updated").asText("") : time);
        ObjectNode company = store.company(record.path("companyid").asInt());
        report.put("inspect_company", company == null ? "" : company.path("companyname").asText());
        ArrayNode items = report.putArray("inspectItems");
        for (ObjectNode category : categories(store, record.path("companyid").asInt())) {
            for (ObjectNode item : items(store, category)) {
                ObjectNode node = item(store, record, item, true);
                int max = 0;
                for (JsonNode sub : node.path("itemSubs")) {
                    max = Math.max(max, sub.path("rs").asInt());
                }
                if (max >= 1) {
                    items.add(node);
                }
            }
        }
        return report;
    }

    /** The checklist categories of a company, in their order. */
    public static List<ObjectNode> categories(Store store, int companyid) {
        List<ObjectNode> list = store.findAll(CATEGORIES, "companyid", companyid);
        list.sort(Comparator.comparingInt((ObjectNode c) -> c.path("sortby").asInt())
                .thenComparingInt(c -> c.path("categoryid").asInt()));
        return list;
    }

    /** The items of a category, by itemid. */
    public static List<ObjectNode> items(Store store, ObjectNode category) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode item : store.findAll(ITEMS, "categoryid", category.path("categoryid").asInt())) {
            if (item.path("companyid").asInt() == category.path("companyid").asInt()) {
                list.add(item);
            }
        }
        list.sort(Comparator.comparingInt(i -> i.path("itemid").asInt()));
        return list;
    }

    /**
     * VDInspectItem of the record: its sub-items with the record's ratings (rs 0 = not inspected). In a report
     * the memo is the inspector's note on the item; in the checklist it is the item's own description and the
     * note is inspect_memo.
     */
    public static ObjectNode item(Store store, ObjectNode record, ObjectNode item, boolean forReport) {
        int recordid = record.path("recordid").asInt();
        int itemid = item.path("itemid").asInt();
        ObjectNode node = store.root().objectNode();
        node.put("itemid", itemid);
        node.put("companyid", item.path("companyid").asInt());
        node.put("categoryid", item.path("categoryid").asInt());
        node.put("name", item.path("name").asText());
        String note = itemMemo(store, recordid, itemid);
        node.put("memo", forReport ? note : item.path("memo").asText(""));
        node.put("inspect_memo", note);
        ArrayNode subs = node.putArray("itemSubs");
        List<ObjectNode> list = store.findAll(SUBS, "itemid", itemid);
        list.sort(Comparator.comparingInt(s -> s.path("itemsubid").asInt()));
        for (ObjectNode sub : list) {
            ObjectNode s = sub.deepCopy();
            ObjectNode r = subRecord(store, record, sub.path("itemsubid").asInt());
            s.put("rs", r == null ? 0 : r.path("rs").asInt());
            subs.add(s);
        }
        return node;
    }

    /** The pictures of one item in a record, by id. */
    public static List<ObjectNode> pictures(Store store, int recordid, int itemid) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode p : store.findAll(PICTURES, "recordid", recordid)) {
            if (p.path("itemid").asInt() == itemid) {
                list.add(p);
            }
        }
        return list;
    }

    /** VDPicture; with relative, pictureurl is the path under httpheader (uploader/recordid/name). */
    public static ObjectNode picture(ObjectNode p, boolean relative) {
        ObjectNode node = p.objectNode();
        node.put("id", p.path("id").asInt());
        node.put("recordid", p.path("recordid").asInt());
        node.put("itemid", p.path("itemid").asInt());
        node.put("picturetypecode", p.path("picturetypecode").asInt());
        String name = p.path("pictureurl").asText();
        node.put("pictureurl", relative ? p.path("username").asText() + "/" + p.path("recordid").asInt() + "/" + name : name);
        return node;
    }

    /** Where the uploaded pictures are served (the app's IMAGE_URL). */
    public static String httpheader(Store store) {
        return store.section("inspect_settings").path("httpheader").asText("http://images.app.example/");
    }

    /** The inspection's remark ("memo") and report time of a record, created empty on first use. */
    public static ObjectNode inspection(Store store, ObjectNode record) {
        int recordid = record.path("recordid").asInt();
        ObjectNode found = store.find(INSPECTIONS, "recordid", recordid);
        if (found == null) {
            found = store.array(INSPECTIONS).addObject();
            found.put("recordid", recordid);
            found.put("memo", "");
            found.put("report_time", "");
        }
        return found;
    }

    /** VDVehicleInfo of the record's vehicle ("vehicles" row of the vehicle group, else the record's own fields). */
    public static ObjectNode vehicleInfo(Store store, ObjectNode record) {
        ObjectNode vehicle = store.find("vehicles", "vehicleid", record.path("vehicle_id").asInt());
        ObjectNode info;
        if (vehicle != null) {
            info = vehicle.deepCopy();
        } else {
            info = store.root().objectNode();
            info.put("vehicleid", record.path("vehicle_id").asInt());
            info.put("companyid", record.path("companyid").asInt());
            info.put("platenumber", record.path("platenumber").asText());
            info.put("platetypecode", record.path("platetypecode").asInt());
            info.put("vin", record.path("vin").asText());
            info.put("openid", "");
        }
        info.put("recordid", record.path("recordid").asInt());
        info.put("miles", record.path("miles").asInt(info.path("miles").asInt()));
        return info;
    }

    /** A report is made (and the inspection can no longer change) from status 200 on. */
    public static boolean locked(ObjectNode record) {
        return record.path("status").asInt() >= STATUS_INSPECTED;
    }

    public static String status(JsonNode sub, int rs) {
        return sub.path("status_" + rs).asText("");
    }

    // ---- private helpers ----

    private static ObjectNode category(ObjectNode c) {
        ObjectNode node = c.objectNode();
        node.put("categoryid", c.path("categoryid").asInt());
        node.put("name", c.path("name").asText());
        return node;
    }

    /** The checklist item of the record's company, or null. */
    private static ObjectNode item(Store store, ObjectNode record, int itemid) {
        ObjectNode item = itemid > 0 ? store.find(ITEMS, "itemid", itemid) : null;
        return item != null && item.path("companyid").asInt() == record.path("companyid").asInt() ? item : null;
    }

    /** The sub-item of one of the record's company's items, or null. */
    private static ObjectNode sub(Store store, ObjectNode record, int itemsubid) {
        ObjectNode sub = itemsubid > 0 ? store.find(SUBS, "itemsubid", itemsubid) : null;
        return sub != null && item(store, record, sub.path("itemid").asInt()) != null ? sub : null;
    }

    private static ObjectNode subRecord(Store store, ObjectNode record, int itemsubid) {
        for (ObjectNode r : store.findAll(SUB_RECORDS, "record_id", record.path("recordid").asInt())) {
            if (r.path("item_sub_id").asInt() == itemsubid) {
                return r;
            }
        }
        return null;
    }

    /** Sets the record's rating of a sub-item (adds it when absent). */
    private static void rate(Store store, ObjectNode record, ObjectNode sub, int rs) {
        ObjectNode r = subRecord(store, record, sub.path("itemsubid").asInt());
        if (r == null) {
            int id = store.nextId(SUB_RECORDS, "id");
            r = store.array(SUB_RECORDS).addObject();
            r.put("id", id);
            r.put("record_id", record.path("recordid").asInt());
            r.put("item_id", sub.path("itemid").asInt());
            r.put("item_sub_id", sub.path("itemsubid").asInt());
        }
        r.put("rs", rs);
        r.put("rs_txt", status(sub, rs));
    }

    private static String itemMemo(Store store, int recordid, int itemid) {
        for (ObjectNode r : store.findAll(ITEM_RECORDS, "record_id", recordid)) {
            if (r.path("item_id").asInt() == itemid) {
                return r.path("memo").asText("");
            }
        }
        return "";
    }
}
