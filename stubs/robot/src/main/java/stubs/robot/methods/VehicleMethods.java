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
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RPC methods of the vehicle records and reception: the shop's records (get_inspect_records,
 * remove_inspect_records), a vehicle by plate (get_vehicle_info), the reception of a vehicle and its
 * later edits (get_inspect_record, add_inspect_record, update_inspect_record: VDAddInspectRecord), the
 * model lists (get_vehicle_brands, get_vehicle_series) and the flow board of a record
 * (get_vehicle_flow_info; its commit_service_bill is the offer group's, which takes the same body).
 * <p>
 * Data (stubs/robot/data-vehicle.json):
 * "records": one VDRecord per reception, with exactly VDRecord's JSON fields {recordid, vehicle_id,
 * companyid, score, miles, combo_id, combo_name, inspector (userid, 0 = none yet), receiver (surname),
 * deliver, status (100 received / inspecting, 200 inspected, 300 awaiting checkout, 1000 done), created,
 * updated ("yyyy-MM-dd HH:mm:ss"), series, brand (names), vin, platetypecode, platenumber, brandicon,
 * category_name}; other groups join on recordid.
 * "vehicles": one VDVehicleInfo per vehicle of a company {vehicleid, companyid, platenumber, platetypecode,
 * vin, miles, username, userphone, usergender (1 男, 2 女), openid, fueltype (name), brandItem, seriesItem,
 * recordid 0}; records point to it with vehicle_id.
 * "receptions" {record_id, memo_receive}: the reception memo of a record.
 * "vehicle_brands" (VehicleBrandItem {brandid, name, icon, prefix, sortby}) and "vehicle_series"
 * (VehicleSeriesItem {seriesid, brand_id, name, firstletter, sortby}).
 * The flow board is worked out from the other groups' data when present: "inspections" {recordid, memo,
 * report_time} (inspection), "service_records" {record_id, id, name} (offer; the total is
 * OfferMethods.totalPrice), "service_assigns" {record_id, service_id} (dispatch), "goodsRecords" {record_id,
 * status 0 pending} (materials) and "service_balances" {record_id, procceds, payType {name}, updatedate}.
 */
public final class VehicleMethods {
    static final String RECORDS = "records";
    static final String VEHICLES = "vehicles";
    static final String RECEPTIONS = "receptions";
    static final String BRANDS = "vehicle_brands";
    static final String SERIES = "vehicle_series";

    static final int STATUS_RECEIVED = 100;
    static final int STATUS_DONE = 1000;

    private VehicleMethods() {
    }

    public static void register(Methods m) {
        m.add("get_inspect_records", VehicleMethods::getInspectRecords);
        m.add("remove_inspect_records", VehicleMethods::removeInspectRecords);
        m.add("get_vehicle_info", VehicleMethods::getVehicleInfo);
        m.add("get_inspect_record", VehicleMethods::getInspectRecord);
        m.add("add_inspect_record", VehicleMethods::addInspectRecord);
        m.add("update_inspect_record", VehicleMethods::updateInspectRecord);
        m.add("get_vehicle_brands", VehicleMethods::getVehicleBrands);
        m.add("get_vehicle_series", VehicleMethods::getVehicleSeries);
        m.add("get_vehicle_flow_info", VehicleMethods::getVehicleFlowInfo);
    }

    /**
     * VDRecordList {offset, pagecount, platenumber ("" any; part of the plate), platetype (-1 any)}: the
     * company's records, newest first, one page.
     */
    static Reply getInspectRecords(Call call) {
        int offset = call.integer("offset", -1);
        int pagecount = call.integer("pagecount", -1);
        if (offset < 0 || pagecount < 1) {
            return Reply.error("分页参数错误");
        }
        String plate = call.params.path("platenumber").isTextual() ? call.str("platenumber").trim().toUpperCase() : "";
        int platetype = call.params.path("platetype").isMissingNode() || call.params.path("platetype").isNull()
                ? -1 : call.integer("platetype", Integer.MIN_VALUE);
        if (platetype == Integer.MIN_VALUE) {
            return Reply.error("车牌类型参数错误");
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode record : call.store.findAll(RECORDS, "companyid", call.companyid())) {
            if (!plate.isEmpty() && !record.path("platenumber").asText().toUpperCase().contains(plate)) {
                continue;
            }
            if (platetype > -1 && record.path("platetypecode").asInt() != platetype) {
                continue;
            }
            found.add(record);
        }
        found.sort(Comparator.comparing((ObjectNode r) -> r.path("created").asText()).reversed()
                .thenComparing(Comparator.comparingInt((ObjectNode r) -> r.path("recordid").asInt()).reversed()));
        ObjectNode list = call.store.root().objectNode();
        ArrayNode records = list.putArray("records");
        for (int i = offset; i < found.size() && i < offset + pagecount; i++) {
            records.add(found.get(i).deepCopy());
        }
        return Reply.ok("获取成功", list);
    }

    /**
     * {service_id}: the app sends the vehicle_id of the long-pressed record; the vehicle's unfinished
     * reception (a vehicle has at most one, see add_inspect_record) is removed with its memo.
     */
    static Reply removeInspectRecords(Call call) {
        int vehicleid = call.integer("service_id", 0);
        if (vehicleid < 1) {
            return Reply.error("参数错误: service_id");
        }
        List<ObjectNode> open = openRecords(call.store, call.companyid(), vehicleid);
        if (open.isEmpty()) {
            return Reply.error("没有可删除的接车记录（已完成的记录不可删除）");
        }
        for (ObjectNode record : open) {
            int recordid = record.path("recordid").asInt();
            remove(call.store.array(RECORDS), record);
            ObjectNode reception = call.store.find(RECEPTIONS, "record_id", recordid);
            if (reception != null) {
                remove(call.store.array(RECEPTIONS), reception);
            }
        }
        return Reply.ok("删除成功");
    }

    /** {platenumber, platetype}: the company's vehicle with that plate (VDVehicleInfo), or null when new. */
    static Reply getVehicleInfo(Call call) {
        String plate = call.str("platenumber").trim().toUpperCase();
        if (plate.isEmpty()) {
            return Reply.error("请输入车牌号");
        }
        int platetype = call.integer("platetype", Integer.MIN_VALUE);
        if (platetype == Integer.MIN_VALUE) {
            return Reply.error("车牌类型参数错误");
        }
        ObjectNode vehicle = vehicleByPlate(call.store, call.companyid(), plate);
        if (vehicle == null) {
            return Reply.ok("新车辆，请录入车辆信息", null);
        }
        ObjectNode info = vehicle.deepCopy();
        info.put("recordid", 0);
        return Reply.ok("获取成功", info);
    }

    /** {recordid}: VDAddInspectRecord {record_id, vehicleInfo (of the record), memo_receive, combo null}. */
    static Reply getInspectRecord(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        return Reply.ok("获取成功", reception(call.store, record));
    }

    /**
     * VDAddInspectRecord with record_id 0: receives the vehicle into the shop. The vehicle (by vehicleid,
     * else by plate) is updated or created, a record with status 100 is made and pushed to the company
     * (msg_add_inspect_record). A vehicle still in service cannot be received twice.
     */
    static Reply addInspectRecord(Call call) {
        if (call.integer("record_id", 0) != 0) {
            return Reply.error("新接车的记录号必须为0");
        }
        JsonNode info = call.params.path("vehicleInfo");
        String invalid = invalidVehicle(call.store, info);
        if (invalid != null) {
            return Reply.error(invalid);
        }
        String plate = info.path("platenumber").asText().trim().toUpperCase();
        ObjectNode vehicle = null;
        int vehicleid = info.path("vehicleid").asInt();
        if (vehicleid > 0) {
            vehicle = call.store.find(VEHICLES, "vehicleid", vehicleid);
            if (vehicle == null || vehicle.path("companyid").asInt() != call.companyid()) {
                return Reply.error("车辆不存在");
            }
        }
        if (vehicle == null) {
            vehicle = vehicleByPlate(call.store, call.companyid(), plate);
        }
        if (vehicle != null && !openRecords(call.store, call.companyid(), vehicle.path("vehicleid").asInt()).isEmpty()) {
            return Reply.error(-2, "该车辆已在店内服务中，请勿重复接车");
        }
        if (vehicle == null) {
            vehicle = call.store.array(VEHICLES).addObject();
            vehicle.put("vehicleid", call.store.nextId(VEHICLES, "vehicleid"));
            vehicle.put("companyid", call.companyid());
            vehicle.put("openid", "");
        }
        writeVehicle(call.store, vehicle, info);

        String now = Call.now();
        ObjectNode record = call.store.array(RECORDS).addObject();
        record.put("recordid", call.store.nextId(RECORDS, "recordid"));
        record.put("vehicle_id", vehicle.path("vehicleid").asInt());
        record.put("companyid", call.companyid());
        record.put("score", 0);
        record.put("miles", vehicle.path("miles").asInt());
        record.put("combo_id", 0);
        record.put("combo_name", "");
        record.put("inspector", 0);
        record.put("receiver", call.user.path("surname").asText());
        record.put("deliver", "");
        record.put("status", STATUS_RECEIVED);
        record.put("created", now);
        record.put("updated", now);
        copyVehicle(vehicle, record);
        record.put("category_name", "");
        ObjectNode reception = call.store.array(RECEPTIONS).addObject();
        reception.put("record_id", record.path("recordid").asInt());
        reception.put("memo_receive", call.str("memo_receive").trim());

        call.robot.pushToCompany(call.companyid(), "msg_add_inspect_record", record);
        return Reply.ok("接车成功", reception(call.store, record));
    }

    /**
     * VDAddInspectRecord with the record_id of an unfinished record: its vehicle data and memo change; the
     * record is pushed to the company (msg_update_inspect_record).
     */
    static Reply updateInspectRecord(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_DONE) {
            return Reply.error(-2, "车辆已完成服务，不可修改");
        }
        JsonNode info = call.params.path("vehicleInfo");
        String invalid = invalidVehicle(call.store, info);
        if (invalid != null) {
            return Reply.error(invalid);
        }
        ObjectNode vehicle = call.store.find(VEHICLES, "vehicleid", record.path("vehicle_id").asInt());
        if (vehicle == null) {
            vehicle = call.store.array(VEHICLES).addObject();
            vehicle.put("vehicleid", record.path("vehicle_id").asInt());
            vehicle.put("companyid", call.companyid());
            vehicle.put("openid", "");
        }
        String plate = info.path("platenumber").asText().trim().toUpperCase();
        ObjectNode other = vehicleByPlate(call.store, call.companyid(), plate);
        if (other != null && other != vehicle) {
            return Reply.error(-2, "车牌号已属于其他车辆");
        }
        writeVehicle(call.store, vehicle, info);
        record.put("miles", vehicle.path("miles").asInt());
        copyVehicle(vehicle, record);
        record.put("updated", Call.now());
        ObjectNode reception = call.store.find(RECEPTIONS, "record_id", record.path("recordid").asInt());
        if (reception == null) {
            reception = call.store.array(RECEPTIONS).addObject();
            reception.put("record_id", record.path("recordid").asInt());
        }
        reception.put("memo_receive", call.str("memo_receive").trim());

        call.robot.pushToCompany(call.companyid(), "msg_update_inspect_record", record);
        return Reply.ok("保存成功", reception(call.store, record));
    }

    /** VehicleBrand {branditems}; the model selector takes result 1 as success. */
    static Reply getVehicleBrands(Call call) {
        ObjectNode brand = call.store.root().objectNode();
        ArrayNode items = brand.putArray("branditems");
        for (JsonNode item : call.store.array(BRANDS)) {
            items.add(item.deepCopy());
        }
        return Reply.ok(1, "获取成功", brand);
    }

    /** {brandid}: VehicleSeries {seriesItems} of the brand; result 1 as success. */
    static Reply getVehicleSeries(Call call) {
        int brandid = call.integer("brandid", 0);
        if (brandid < 1 || call.store.find(BRANDS, "brandid", brandid) == null) {
            return Reply.error("车辆品牌不存在");
        }
        ObjectNode series = call.store.root().objectNode();
        ArrayNode items = series.putArray("seriesItems");
        for (ObjectNode item : call.store.findAll(SERIES, "brand_id", brandid)) {
            items.add(item.deepCopy());
        }
        return Reply.ok(1, "获取成功", series);
    }

    /** {recordid}: ERPVehicleFlowInfo of the record. */
    static Reply getVehicleFlowInfo(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        return Reply.ok("获取成功", flow(call.store, record));
    }

    // ---- shared with the other groups (callers hold the store's lock) ----

    /** ERPVehicleFlowInfo of a record, from the record and the other groups' data. */
    public static ObjectNode flow(Store store, ObjectNode record) {
        int recordid = record.path("recordid").asInt();
        ObjectNode flow = store.root().objectNode();
        flow.put("record_id", recordid);
        flow.put("status", record.path("status").asInt());
        ObjectNode reception = store.find(RECEPTIONS, "record_id", recordid);
        flow.put("reception_memo", reception == null ? "" : reception.path("memo_receive").asText(""));
        flow.put("receiver", record.path("receiver").asText(""));
        flow.put("reception_date", record.path("created").asText(""));
        ObjectNode inspector = record.path("inspector").asInt() > 0
                ? store.find("users", "userid", record.path("inspector").asInt()) : null;
        flow.put("inspector", inspector == null ? "" : inspector.path("surname").asText(""));
        ObjectNode inspection = store.find("inspections", "recordid", recordid);
        flow.put("inspect_date", inspection == null ? "" : inspection.path("report_time").asText(""));
        flow.put("inspect_memo", inspection == null ? "" : inspection.path("memo").asText(""));

        List<ObjectNode> services = services(store, record);
        Set<String> names = new LinkedHashSet<>();
        int assigned = 0;
        for (ObjectNode service : services) {
            names.add(service.path("name").asText());
            for (ObjectNode assign : store.findAll("service_assigns", "record_id", recordid)) {
                if (assign.path("service_id").asInt() == service.path("id").asInt()) {
                    assigned++;
                    break;
                }
            }
        }
        flow.put("total_price", (float) OfferMethods.totalPrice(store, recordid));
        flow.put("service_cates", String.join("、", names));
        flow.put("assigned", assigned);
        flow.put("assign_wait", services.size() - assigned);
        int recepted = 0;
        int waiting = 0;
        for (ObjectNode goods : store.findAll("goodsRecords", "record_id", recordid)) {
            if (goods.path("status").asInt() == 0) {
                waiting++;
            } else {
                recepted++;
            }
        }
        flow.put("goods_recept_wait", waiting);
        flow.put("goods_recepted", recepted);
        flow.put("vin", record.path("vin").asText(""));
        ObjectNode balance = store.find("service_balances", "record_id", recordid);
        flow.put("procceds", balance == null ? 0f : (float) balance.path("procceds").asDouble());
        flow.put("balanceTime", balance == null ? "" : balance.path("updatedate").asText(""));
        flow.put("pay_type", balance == null ? "" : balance.path("payType").path("name").asText(""));
        return flow;
    }

    // ---- helpers ----

    /** The services booked on a record (offer group's "service_records"). */
    private static List<ObjectNode> services(Store store, ObjectNode record) {
        return store.findAll("service_records", "record_id", record.path("recordid").asInt());
    }

    /** The records of a vehicle that are not finished yet. */
    private static List<ObjectNode> openRecords(Store store, int companyid, int vehicleid) {
        List<ObjectNode> open = new ArrayList<>();
        for (ObjectNode record : store.findAll(RECORDS, "vehicle_id", vehicleid)) {
            if (record.path("companyid").asInt() == companyid && record.path("status").asInt() < STATUS_DONE) {
                open.add(record);
            }
        }
        return open;
    }

    private static ObjectNode vehicleByPlate(Store store, int companyid, String plate) {
        for (ObjectNode vehicle : store.findAll(VEHICLES, "companyid", companyid)) {
            if (vehicle.path("platenumber").asText().equalsIgnoreCase(plate)) {
                return vehicle;
            }
        }
        return null;
    }

    /** Why the VDVehicleInfo can't be saved, or null: plate, brand and series are checked. */
    private static String invalidVehicle(Store store, JsonNode info) {
        if (!info.isObject()) {
            return "缺少车辆信息";
        }
        if (info.path("platenumber").asText().trim().length() < 7) {
            return "车牌号至少7位";
        }
        int brandid = info.path("brandItem").path("brandid").asInt();
        if (brandid < 1) {
            return "请选择车辆品牌";
        }
        if (store.find(BRANDS, "brandid", brandid) == null) {
            return "车辆品牌不存在";
        }
        int seriesid = info.path("seriesItem").path("seriesid").asInt();
        if (seriesid > 0) {
            ObjectNode series = store.find(SERIES, "seriesid", seriesid);
            if (series == null || series.path("brand_id").asInt() != brandid) {
                return "车系不属于所选品牌";
            }
        }
        String vin = info.path("vin").asText("").trim();
        if (!vin.isEmpty() && vin.length() != 17) {
            return "车架号应为17位";
        }
        if (info.path("miles").asInt() < 0) {
            return "行驶里程不能为负数";
        }
        return null;
    }

    /** Writes the VDVehicleInfo fields the app edits into the stored vehicle; brand and series from the lists. */
    private static void writeVehicle(Store store, ObjectNode vehicle, JsonNode info) {
        vehicle.put("platenumber", info.path("platenumber").asText().trim().toUpperCase());
        vehicle.put("platetypecode", info.path("platetypecode").asInt());
        vehicle.put("vin", info.path("vin").asText("").trim().toUpperCase());
        vehicle.put("miles", info.path("miles").asInt());
        vehicle.put("username", info.path("username").asText(""));
        vehicle.put("userphone", info.path("userphone").asText(""));
        vehicle.put("usergender", info.path("usergender").asInt());
        vehicle.put("fueltype", info.path("fueltype").asText(""));
        vehicle.set("brandItem", store.find(BRANDS, "brandid", info.path("brandItem").path("brandid").asInt()).deepCopy());
        int seriesid = info.path("seriesItem").path("seriesid").asInt();
        vehicle.set("seriesItem", seriesid > 0 ? store.find(SERIES, "seriesid", seriesid).deepCopy() : null);
        vehicle.put("recordid", 0);
    }

    /** The vehicle's fields a VDRecord repeats. */
    private static void copyVehicle(ObjectNode vehicle, ObjectNode record) {
        record.put("series", vehicle.path("seriesItem").path("name").asText(""));
        record.put("brand", vehicle.path("brandItem").path("name").asText(""));
        record.put("vin", vehicle.path("vin").asText(""));
        record.put("platetypecode", vehicle.path("platetypecode").asInt());
        record.put("platenumber", vehicle.path("platenumber").asText());
        record.put("brandicon", vehicle.path("brandItem").path("icon").asText(""));
    }

    /** VDAddInspectRecord of a record. */
    private static ObjectNode reception(Store store, ObjectNode record) {
        int recordid = record.path("recordid").asInt();
        ObjectNode data = store.root().objectNode();
        data.put("record_id", recordid);
        ObjectNode vehicle = store.find(VEHICLES, "vehicleid", record.path("vehicle_id").asInt());
        ObjectNode info = vehicle == null ? store.root().objectNode() : vehicle.deepCopy();
        if (vehicle == null) {
            info.put("vehicleid", record.path("vehicle_id").asInt());
            info.put("companyid", record.path("companyid").asInt());
            info.put("platenumber", record.path("platenumber").asText());
            info.put("platetypecode", record.path("platetypecode").asInt());
            info.put("vin", record.path("vin").asText());
        }
        info.put("recordid", recordid);
        info.put("miles", record.path("miles").asInt());
        data.set("vehicleInfo", info);
        data.putNull("combo");
        ObjectNode reception = store.find(RECEPTIONS, "record_id", recordid);
        data.put("memo_receive", reception == null ? "" : reception.path("memo_receive").asText(""));
        return data;
    }

    private static void remove(ArrayNode array, JsonNode node) {
        for (Iterator<JsonNode> it = array.iterator(); it.hasNext(); ) {
            if (it.next() == node) {
                it.remove();
                return;
            }
        }
    }
}
