package stubs.robot.methods;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.robot.Call;
import stubs.robot.Methods;
import stubs.robot.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RPC methods of the work detail, repair, labour fees, materials.
 * Data (stubs/robot/data-work.json): "repairItems" {repairid, recordid, itemid, repair_method, createdate,
 * updatedate} (one per inspection item with results on the record: InspectMethods' "inspect_items",
 * "inspect_item_subs", "inspect_sub_records", "inspect_item_records" give the VDInspectItem), "workfees"
 * (VDWorkfee rows), "stuffs" (VDStuff rows saved by update_stuff), "goodsRecords" (the goods booked on a
 * record: the Snp row of get_service_goods_records with snp_id, record_id, id = goods id (0 = a material not in
 * the goods master), count, status 0 pending / 1 picked, service_id (OfferMethods' service_records; 0 = none),
 * stuff_id (the VDStuff that booked it) and position_id of the picked stock), "depots" {id, company_id, name},
 * "depotPositions" {id, depot_id, memo}, "goodsStocks" {goods_id, position_id, num} and "goodsIoRecords" (one
 * row per issue / return). Records are VehicleMethods' "records" (VDRecord, joined on recordid) and
 * "vehicles"; the goods master is OfferMethods' "goods" (num -999 = not kept in stock).
 */
public final class WorkMethods {
    /** num of a booked row whose goods is not kept in stock (the app hides stock and return then). */
    static final int NOT_STOCKED = -999;
    /** A record at this status or above has been sent to checkout: its materials no longer change. */
    static final int STATUS_CHECKOUT = 300;

    private WorkMethods() {
    }

    public static void register(Methods m) {
        m.add("get_inspect_repair", WorkMethods::getInspectRepair);
        m.add("update_inspect_repair", WorkMethods::updateInspectRepair);
        m.add("get_workfees", WorkMethods::getWorkfees);
        m.add("update_stuff", WorkMethods::updateStuff);
        m.add("get_service_goods_records", WorkMethods::getServiceGoodsRecords);
        m.add("remove_goods_record", WorkMethods::removeGoodsRecord);
        m.add("get_goods_record_stocks", WorkMethods::getGoodsRecordStocks);
        m.add("receive_record_goods", WorkMethods::receiveRecordGoods);
        m.add("get_goods_receive_stocks", WorkMethods::getGoodsReceiveStocks);
        m.add("hand_back_record_goods", WorkMethods::handBackRecordGoods);
    }

    /** {recordid}: VDInspectRepair {recordid, vehicleInfo, repairItems}. */
    static Reply getInspectRepair(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode repair = call.store.root().objectNode();
        repair.put("recordid", recordid);
        repair.set("vehicleInfo", vehicleInfo(call, record));
        ArrayNode items = repair.putArray("repairItems");
        for (ObjectNode item : repairItems(call, recordid)) {
            ObjectNode out = item.deepCopy();
            out.remove("itemid");
            out.set("inspectItem", inspectItem(call, recordid, item.path("itemid").asInt()));
            items.add(out);
        }
        return Reply.ok("获取成功", repair);
    }

    /**
     * The whole VDInspectRepair: sets repair_method (0 unset, 1 self, 2 other, 3 next visit) of each
     * item; every item found needing work (an inspection result of 2 or 3) must have a method.
     */
    static Reply updateInspectRepair(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int recordid = record.path("recordid").asInt();
        List<ObjectNode> stored = new ArrayList<>();
        for (JsonNode sent : call.params.path("repairItems")) {
            ObjectNode item = null;
            for (ObjectNode candidate : repairItems(call, recordid)) {
                if (candidate.path("repairid").asInt() == sent.path("repairid").asInt()) {
                    item = candidate;
                }
            }
            if (item == null) {
                return Reply.error("施工项目不存在: " + sent.path("repairid").asInt());
            }
            int method = sent.path("repair_method").asInt(-1);
            if (method < 0 || method > 3) {
                return Reply.error("施工方式无效: " + item.path("inspectItem").path("name").asText());
            }
            if (method == 0 && maxRs(inspectItem(call, recordid, item.path("itemid").asInt())) >= 2) {
                return Reply.error(-2, "必须确认所有项目施工");
            }
            stored.add(item);
        }
        if (stored.isEmpty()) {
            return Reply.error("没有需要确认的施工项目");
        }
        int i = 0;
        for (JsonNode sent : call.params.path("repairItems")) {
            ObjectNode item = stored.get(i++);
            item.put("repair_method", sent.path("repair_method").asInt());
            item.put("updatedate", Call.now());
        }
        return Reply.ok("施工确认已保存");
    }

    /** {recordid, offset, pagecount}: VDWorkfeeList {workfees}. */
    static Reply getWorkfees(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        List<ObjectNode> rows = call.store.findAll("workfees", "record_id", record.path("recordid").asInt());
        ObjectNode list = call.store.root().objectNode();
        ArrayNode out = list.putArray("workfees");
        for (ObjectNode row : page(call, rows)) {
            out.add(row.deepCopy());
        }
        return Reply.ok("获取成功", list);
    }

    /**
     * VDStuff {id (0 = new), record_id, sid, stuffname, norm, brand, quanlity, price, memo}: saves the
     * material and books it on the record (a good whose code is known in stock waits for pickup, any
     * other material is used directly). Answers the saved VDStuff.
     */
    static Reply updateStuff(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_CHECKOUT) {
            return Reply.error("已提交结账,请勿修改");
        }
        String sid = call.str("sid").trim();
        if (sid.isEmpty()) {
            return Reply.error("配件编码不能为空");
        }
        double quanlity = call.params.path("quanlity").asDouble(0);
        if (quanlity <= 0) {
            return Reply.error("请填写数量");
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode stuff;
        int id = call.integer("id", 0);
        if (id > 0) {
            stuff = call.store.find("stuffs", "id", id);
            if (stuff == null || stuff.path("record_id").asInt() != recordid) {
                return Reply.error("材料不存在");
            }
        } else {
            stuff = call.store.array("stuffs").addObject();
            stuff.put("id", call.store.nextId("stuffs", "id"));
            stuff.put("record_id", recordid);
            stuff.put("createdate", Call.now());
        }
        ObjectNode booked = null;
        for (ObjectNode row : call.store.findAll("goodsRecords", "stuff_id", stuff.path("id").asInt())) {
            booked = row;
        }
        if (booked != null && booked.path("status").asInt() != 0 && stocked(call, booked)) {
            return Reply.error("材料已领料，请先退料再修改");
        }
        stuff.put("sid", sid);
        stuff.put("stuffname", call.str("stuffname"));
        stuff.put("norm", call.str("norm"));
        stuff.put("brand", call.str("brand"));
        stuff.put("quanlity", (float) quanlity);
        stuff.put("price", (float) call.params.path("price").asDouble(0));
        stuff.put("memo", call.str("memo"));
        stuff.put("updatedate", Call.now());

        if (booked == null) {
            booked = call.store.array("goodsRecords").addObject();
            booked.put("snp_id", call.store.nextId("goodsRecords", "snp_id"));
            booked.put("record_id", recordid);
            booked.put("stuff_id", stuff.path("id").asInt());
        }
        ObjectNode goods = goodsByEncode(call, sid);
        if (goods != null) {
            for (Iterator<String> it = goods.fieldNames(); it.hasNext(); ) {
                String field = it.next();
                if (!field.equals("num") && !field.equals("count")) {
                    booked.set(field, goods.get(field).deepCopy());
                }
            }
            booked.put("status", stocked(call, booked) ? 0 : 1);
        } else {
            booked.put("id", 0);
            booked.put("company_id", call.companyid());
            booked.put("brand", stuff.path("brand").asText());
            booked.put("early_warning", 0);
            booked.put("status", 1);
        }
        booked.put("encode", sid);
        if (!stuff.path("stuffname").asText().isEmpty()) {
            booked.put("name", stuff.path("stuffname").asText());
        }
        if (!stuff.path("brand").asText().isEmpty()) {
            booked.put("brand", stuff.path("brand").asText());
        }
        if (stuff.path("price").asDouble() > 0) {
            booked.put("price", stuff.path("price").floatValue());
        }
        booked.put("count", (int) Math.ceil(quanlity));
        booked.put("memo", stuff.path("memo").asText());
        booked.put("operator", call.userid());
        return Reply.ok("材料已保存", stuff);
    }

    /** {recordid, offset[, pagecount]}: the record's booked goods {goods:[Snp]} (no pagecount = all). */
    static Reply getServiceGoodsRecords(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        List<ObjectNode> rows = call.store.findAll("goodsRecords", "record_id", record.path("recordid").asInt());
        ObjectNode list = call.store.root().objectNode();
        ArrayNode out = list.putArray("goods");
        for (ObjectNode row : page(call, rows)) {
            out.add(snp(call, row));
        }
        return Reply.ok("获取成功", list);
    }

    /** {snp_goods_id}: removes a booked good that is not picked from stock. */
    static Reply removeGoodsRecord(Call call) {
        ObjectNode row = call.store.find("goodsRecords", "snp_id", call.integer("snp_goods_id", 0));
        ObjectNode record = row == null ? null : call.record(row.path("record_id").asInt());
        if (record == null) {
            return Reply.error("材料记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_CHECKOUT) {
            return Reply.error("已提交结账,请勿修改");
        }
        if (row.path("status").asInt() != 0 && stocked(call, row)) {
            return Reply.error("该材料已领料，请先退料");
        }
        remove(call.store.array("goodsRecords"), row);
        return Reply.ok("删除成功");
    }

    /** {goods_id, recordid, offset, pagecount}: the stock locations holding the good, ERPGoodsStock. */
    static Reply getGoodsRecordStocks(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int goodsId = call.integer("goods_id", 0);
        ObjectNode booked = null;
        for (ObjectNode row : call.store.findAll("goodsRecords", "record_id", record.path("recordid").asInt())) {
            if (goodsId > 0 && row.path("id").asInt() == goodsId) {
                booked = row;
            }
        }
        if (booked == null) {
            return Reply.error("该材料不在本单材料中");
        }
        List<ObjectNode> held = new ArrayList<>();
        for (ObjectNode stock : call.store.findAll("goodsStocks", "goods_id", goodsId)) {
            if (stock.path("num").asInt() > 0 && position(call, stock.path("position_id").asInt()) != null) {
                held.add(stock);
            }
        }
        return Reply.ok("获取成功", goodsStock(call, snp(call, booked), page(call, held)));
    }

    /**
     * ERPIODepot {company_id, operator, memo, vehicle_id, reception_id, ioDepotGoods:[{goodsSnp,
     * depotPosition:{id, depot_id}}]}: takes each pending good out of the chosen stock location and marks
     * it picked. Nothing changes unless every line can be issued.
     */
    static Reply receiveRecordGoods(Call call) {
        ObjectNode record = call.record(call.integer("reception_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_CHECKOUT) {
            return Reply.error("已提交结账,请勿修改");
        }
        JsonNode lines = call.params.path("ioDepotGoods");
        if (lines.size() == 0) {
            return Reply.error("请选择需要领取的材料");
        }
        List<ObjectNode> rows = new ArrayList<>();
        List<ObjectNode> positions = new ArrayList<>();
        Map<String, Integer> wanted = new HashMap<>();
        for (JsonNode line : lines) {
            ObjectNode row = bookedRow(call, record, line);
            if (row == null) {
                return Reply.error("材料记录不存在");
            }
            String name = row.path("name").asText();
            if (row.path("status").asInt() != 0) {
                return Reply.error(name + " 已领料");
            }
            if (!stocked(call, row)) {
                return Reply.error(name + " 不是库存材料");
            }
            ObjectNode position = chosenPosition(call, line);
            if (position == null) {
                return Reply.error("请为 " + name + " 选择库位");
            }
            String key = row.path("id").asInt() + "@" + position.path("id").asInt();
            int total = wanted.merge(key, row.path("count").asInt(), Integer::sum);
            ObjectNode stock = stock(call, row.path("id").asInt(), position.path("id").asInt());
            if (stock == null || stock.path("num").asInt() < total) {
                return Reply.error(name + " 在" + depotName(call, position) + "库存不足");
            }
            rows.add(row);
            positions.add(position);
        }
        ObjectNode io = ioRecord(call, "receive", record);
        for (int i = 0; i < rows.size(); i++) {
            ObjectNode row = rows.get(i);
            ObjectNode position = positions.get(i);
            ObjectNode stock = stock(call, row.path("id").asInt(), position.path("id").asInt());
            stock.put("num", stock.path("num").asInt() - row.path("count").asInt());
            row.put("status", 1);
            row.put("position_id", position.path("id").asInt());
            row.put("stockName", depotName(call, position));
            row.put("operator", call.userid());
            ioLine(io, row, position);
        }
        return Reply.ok("领料成功");
    }

    /** {snp_goods_id, record_id, offset, pagecount}: the stock locations a picked good can go back to. */
    static Reply getGoodsReceiveStocks(Call call) {
        ObjectNode row = call.store.find("goodsRecords", "snp_id", call.integer("snp_goods_id", 0));
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (row == null || record == null || row.path("record_id").asInt() != record.path("recordid").asInt()) {
            return Reply.error("材料记录不存在");
        }
        if (row.path("status").asInt() == 0 || !stocked(call, row)) {
            return Reply.error("该材料未从库存领料");
        }
        List<ObjectNode> places = new ArrayList<>();
        boolean pickedPlaceListed = false;
        for (ObjectNode stock : call.store.findAll("goodsStocks", "goods_id", row.path("id").asInt())) {
            if (position(call, stock.path("position_id").asInt()) != null) {
                places.add(stock);
                pickedPlaceListed |= stock.path("position_id").asInt() == row.path("position_id").asInt();
            }
        }
        if (!pickedPlaceListed && position(call, row.path("position_id").asInt()) != null) {
            ObjectNode empty = call.store.root().objectNode();
            empty.put("goods_id", row.path("id").asInt());
            empty.put("position_id", row.path("position_id").asInt());
            empty.put("num", 0);
            places.add(0, empty);
        }
        return Reply.ok("获取成功", goodsStock(call, snp(call, row), page(call, places)));
    }

    /**
     * ERPIODepot with one line (memo = the reason as typed, which may be empty): puts the picked good
     * back into the chosen stock location; the good waits for pickup again.
     */
    static Reply handBackRecordGoods(Call call) {
        ObjectNode record = call.record(call.integer("reception_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_CHECKOUT) {
            return Reply.error("已提交结账,请勿修改");
        }
        JsonNode lines = call.params.path("ioDepotGoods");
        if (lines.size() == 0) {
            return Reply.error("请选择需要退回的材料");
        }
        List<ObjectNode> rows = new ArrayList<>();
        List<ObjectNode> positions = new ArrayList<>();
        for (JsonNode line : lines) {
            ObjectNode row = bookedRow(call, record, line);
            if (row == null) {
                return Reply.error("材料记录不存在");
            }
            if (row.path("status").asInt() == 0 || !stocked(call, row)) {
                return Reply.error(row.path("name").asText() + " 未从库存领料");
            }
            ObjectNode position = chosenPosition(call, line);
            if (position == null) {
                return Reply.error("请选择退料库位");
            }
            rows.add(row);
            positions.add(position);
        }
        ObjectNode io = ioRecord(call, "hand_back", record);
        for (int i = 0; i < rows.size(); i++) {
            ObjectNode row = rows.get(i);
            ObjectNode position = positions.get(i);
            ObjectNode stock = stock(call, row.path("id").asInt(), position.path("id").asInt());
            if (stock == null) {
                stock = call.store.array("goodsStocks").addObject();
                stock.put("goods_id", row.path("id").asInt());
                stock.put("position_id", position.path("id").asInt());
                stock.put("num", 0);
            }
            stock.put("num", stock.path("num").asInt() + row.path("count").asInt());
            ioLine(io, row, position);
            row.put("status", 0);
            row.remove("position_id");
            row.put("stockName", "");
        }
        return Reply.ok("退料成功");
    }

    // ---- helpers ----

    /** VDVehicleInfo of a record: its vehicle ("vehicles", by vehicle_id), else built from the record. */
    static ObjectNode vehicleInfo(Call call, ObjectNode record) {
        ObjectNode kept = call.store.find("vehicles", "vehicleid", record.path("vehicle_id").asInt());
        ObjectNode info;
        if (kept != null && kept.path("companyid").asInt() == call.companyid()) {
            info = kept.deepCopy();
        } else {
            info = call.store.root().objectNode();
            info.put("vehicleid", record.path("vehicle_id").asInt());
            info.put("companyid", record.path("companyid").asInt());
            info.put("platenumber", record.path("platenumber").asText());
            info.put("platetypecode", record.path("platetypecode").asInt());
            info.put("vin", record.path("vin").asText());
            info.put("miles", record.path("miles").asInt());
            ObjectNode brand = info.putObject("brandItem");
            brand.put("name", record.path("brand").asText());
            brand.put("icon", record.path("brandicon").asText());
            info.putObject("seriesItem").put("name", record.path("series").asText());
        }
        info.put("recordid", record.path("recordid").asInt());
        return info;
    }

    /**
     * The repair rows of a record: one per inspection item with results on the record (InspectMethods'
     * "inspect_items" / "inspect_sub_records"), made with repair_method 0 the first time it is asked for.
     */
    static List<ObjectNode> repairItems(Call call, int recordid) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode item : call.store.array("inspect_items")) {
            int itemid = item.path("itemid").asInt();
            boolean inspected = false;
            for (ObjectNode result : call.store.findAll("inspect_sub_records", "record_id", recordid)) {
                inspected |= result.path("item_id").asInt() == itemid;
            }
            if (item.path("companyid").asInt() != call.companyid() || !inspected) {
                continue;
            }
            ObjectNode row = null;
            for (ObjectNode candidate : call.store.findAll("repairItems", "recordid", recordid)) {
                if (candidate.path("itemid").asInt() == itemid) {
                    row = candidate;
                }
            }
            if (row == null) {
                row = call.store.array("repairItems").addObject();
                row.put("repairid", call.store.nextId("repairItems", "repairid"));
                row.put("recordid", recordid);
                row.put("itemid", itemid);
                row.put("repair_method", 0);
                row.put("createdate", Call.now());
                row.put("updatedate", Call.now());
            }
            rows.add(row);
        }
        return rows;
    }

    /** VDInspectItem of a record: the item with its sub-items and the record's result (rs) of each. */
    static ObjectNode inspectItem(Call call, int recordid, int itemid) {
        ObjectNode item = call.store.find("inspect_items", "itemid", itemid).deepCopy();
        for (ObjectNode memo : call.store.findAll("inspect_item_records", "record_id", recordid)) {
            if (memo.path("item_id").asInt() == itemid) {
                item.put("inspect_memo", memo.path("memo").asText());
            }
        }
        ArrayNode subs = item.putArray("itemSubs");
        for (ObjectNode sub : call.store.findAll("inspect_item_subs", "itemid", itemid)) {
            ObjectNode out = subs.addObject();
            out.setAll(sub);
            out.put("rs", 0);
            for (ObjectNode result : call.store.findAll("inspect_sub_records", "record_id", recordid)) {
                if (result.path("item_sub_id").asInt() == sub.path("itemsubid").asInt()) {
                    out.put("rs", result.path("rs").asInt());
                }
            }
        }
        return item;
    }

    /** The highest inspection result of an inspection item's sub-items. */
    static int maxRs(JsonNode inspectItem) {
        int max = 0;
        for (JsonNode sub : inspectItem.path("itemSubs")) {
            max = Math.max(max, sub.path("rs").asInt());
        }
        return max;
    }

    /** The rows of one page: offset (default 0) and pagecount (absent or 0 = the rest). */
    static List<ObjectNode> page(Call call, List<ObjectNode> rows) {
        int offset = Math.max(0, call.integer("offset", 0));
        int count = call.integer("pagecount", 0);
        int end = count > 0 ? Math.min(rows.size(), offset + count) : rows.size();
        return offset >= end ? new ArrayList<>() : rows.subList(offset, end);
    }

    /** A booked good that is kept in stock: a goods id (0 = a material not in the goods master) whose master num is not -999. */
    static boolean stocked(Call call, ObjectNode row) {
        ObjectNode goods = row.path("id").asInt() > 0 ? call.store.find("goods", "id", row.path("id").asInt()) : null;
        return row.path("id").asInt() > 0 && (goods == null || goods.path("num").asInt() != NOT_STOCKED);
    }

    /** The Snp row as the app reads it: the booked row with num = the good's stock (-999 when not stocked). */
    static ObjectNode snp(Call call, ObjectNode row) {
        ObjectNode out = row.deepCopy();
        out.put("num", stocked(call, row) ? stockOf(call, row.path("id").asInt()) : NOT_STOCKED);
        out.put("stock", out.path("num").asInt());
        out.remove("stuff_id");
        out.remove("position_id");
        return out;
    }

    /** The stock of a good over the company's stock locations. */
    static int stockOf(Call call, int goodsId) {
        int sum = 0;
        for (ObjectNode stock : call.store.findAll("goodsStocks", "goods_id", goodsId)) {
            if (position(call, stock.path("position_id").asInt()) != null) {
                sum += stock.path("num").asInt();
            }
        }
        return sum;
    }

    /** The good of the company's goods master ("goods") with that code, or null. */
    static ObjectNode goodsByEncode(Call call, String encode) {
        for (JsonNode goods : call.store.array("goods")) {
            if (goods.path("company_id").asInt() == call.companyid() && encode.equalsIgnoreCase(goods.path("encode").asText())) {
                return (ObjectNode) goods;
            }
        }
        return null;
    }

    /** The stock location (depot position) of the caller's company, or null. */
    static ObjectNode position(Call call, int positionId) {
        ObjectNode position = positionId > 0 ? call.store.find("depotPositions", "id", positionId) : null;
        if (position == null) {
            return null;
        }
        ObjectNode depot = call.store.find("depots", "id", position.path("depot_id").asInt());
        return depot != null && depot.path("company_id").asInt() == call.companyid() ? position : null;
    }

    static String depotName(Call call, ObjectNode position) {
        ObjectNode depot = call.store.find("depots", "id", position.path("depot_id").asInt());
        return depot == null ? "" : depot.path("name").asText();
    }

    static ObjectNode stock(Call call, int goodsId, int positionId) {
        for (ObjectNode stock : call.store.findAll("goodsStocks", "goods_id", goodsId)) {
            if (stock.path("position_id").asInt() == positionId) {
                return stock;
            }
        }
        return null;
    }

    /** ERPGoodsStock {goodsSnp, stockDepots:[{depot, depotPosition, num}]}. */
    static ObjectNode goodsStock(Call call, ObjectNode snp, List<ObjectNode> stocks) {
        ObjectNode out = call.store.root().objectNode();
        out.set("goodsSnp", snp);
        ArrayNode depots = out.putArray("stockDepots");
        for (ObjectNode stock : stocks) {
            ObjectNode position = position(call, stock.path("position_id").asInt());
            ObjectNode row = depots.addObject();
            row.set("depot", call.store.find("depots", "id", position.path("depot_id").asInt()).deepCopy());
            row.set("depotPosition", position.deepCopy());
            row.put("num", stock.path("num").asInt());
        }
        return out;
    }

    /** The booked row a line of an ERPIODepot names (goodsSnp.snp_id), on that record. */
    static ObjectNode bookedRow(Call call, ObjectNode record, JsonNode line) {
        ObjectNode row = call.store.find("goodsRecords", "snp_id", line.path("goodsSnp").path("snp_id").asInt());
        return row != null && row.path("record_id").asInt() == record.path("recordid").asInt() ? row : null;
    }

    /** The stock location a line names (depotPosition.id of the depot depotPosition.depot_id), or null. */
    static ObjectNode chosenPosition(Call call, JsonNode line) {
        ObjectNode position = position(call, line.path("depotPosition").path("id").asInt());
        if (position == null || position.path("depot_id").asInt() != line.path("depotPosition").path("depot_id").asInt()) {
            return null;
        }
        return position;
    }

    static ObjectNode ioRecord(Call call, String type, ObjectNode record) {
        ObjectNode io = call.store.array("goodsIoRecords").addObject();
        io.put("id", call.store.nextId("goodsIoRecords", "id"));
        io.put("type", type);
        io.put("company_id", call.companyid());
        io.put("reception_id", record.path("recordid").asInt());
        io.put("vehicle_id", call.integer("vehicle_id", record.path("vehicle_id").asInt()));
        io.put("operator", call.userid());
        io.put("memo", call.str("memo"));
        io.put("created", Call.now());
        io.putArray("goods");
        return io;
    }

    static void ioLine(ObjectNode io, ObjectNode row, ObjectNode position) {
        ObjectNode line = ((ArrayNode) io.get("goods")).addObject();
        line.put("snp_id", row.path("snp_id").asInt());
        line.put("goods_id", row.path("id").asInt());
        line.put("position_id", position.path("id").asInt());
        line.put("count", row.path("count").asInt());
    }

    static void remove(ArrayNode array, JsonNode node) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == node) {
                array.remove(i);
                return;
            }
        }
    }
}
