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
import java.util.List;
import java.util.Locale;

/**
 * RPC methods of the offer of services and goods, the goods and service pickers and checkout.
 * <p>
 * Data (stubs/robot/data-offer.json), all per company:
 * "service_categories" {id, company_id, name} and "service_category_subs" {id, category_id, company_id, name}:
 * a sub-category is a service the offer can book (the service picker lists them);
 * "goods_types" {id, pid (0 = main type), company_id, name};
 * "goods": the goods master, ERPGoods' fields {id, company_id, name, nickname, encode, type, type_sub, price,
 * price_4s, factory_type, origin, bar_code, brand, unit, early_warning, suit, memo, status, num, delete};
 * num -999 marks a good not kept in stock, otherwise the stock is the sum of the materials group's
 * "goodsStocks" {goods_id, position_id, num} over the company's depots;
 * "service_records": the services booked on a record {record_id, id (the service's id), name, encode, price,
 * count, created}; their goods are the materials group's "goodsRecords" (the Snp row of a booked good with
 * snp_id, record_id, id = goods id, count, status 0 pending / else picked) carrying service_id;
 * "pay_types" {id, company_id, name} and "service_balances" {id, record_id, company_id, total_price, procceds,
 * memo, payType {id, name}, operator, createdate, updatedate}.
 * Records are the vehicle group's "records" (VDRecord, joined on recordid; status 100/200 in service, 300
 * awaiting checkout, 1000 done); status changes are pushed as msg_update_inspect_record.
 */
public final class OfferMethods {
    static final String CATEGORIES = "service_categories";
    static final String SUBS = "service_category_subs";
    static final String GOODS_TYPES = "goods_types";
    static final String GOODS = "goods";
    static final String SERVICES = "service_records";
    static final String BOOKED = "goodsRecords";
    static final String PAY_TYPES = "pay_types";
    static final String BALANCES = "service_balances";
    static final int NOT_STOCKED = -999;
    static final int STATUS_SERVICE = 200;
    static final int STATUS_BILL = 300;
    static final int STATUS_DONE = 1000;

    private OfferMethods() {
    }

    public static void register(Methods m) {
        m.add("get_service_categories", OfferMethods::getServiceCategories);
        m.add("get_service_category_subs", OfferMethods::getServiceCategorySubs);
        m.add("get_goods_types", OfferMethods::getGoodsTypes);
        m.add("get_goods", OfferMethods::getGoods);
        m.add("get_service_records", OfferMethods::getServiceRecords);
        m.add("remove_service_record", OfferMethods::removeServiceRecord);
        m.add("update_service_records", OfferMethods::updateServiceRecords);
        m.add("commit_service_bill", OfferMethods::commitServiceBill);
        m.add("revert_service_bill", OfferMethods::revertServiceBill);
        m.add("get_service_balance", OfferMethods::getServiceBalance);
        m.add("commit_service_balance", OfferMethods::commitServiceBalance);
    }

    // ---- pickers ----

    /** {companyid, offset, pagecount}: ERPServiceCategoryList {serviceCategories:[{id, name}]}. */
    static Reply getServiceCategories(Call call) {
        String bad = badPaging(call);
        if (bad == null && call.integer("companyid", 0) != call.companyid()) {
            bad = "企业参数错误";
        }
        if (bad != null) {
            return Reply.error(bad);
        }
        ObjectNode list = call.store.root().objectNode();
        list.set("serviceCategories", idNames(page(call, call.store.findAll(CATEGORIES, "company_id", call.companyid()))));
        return Reply.ok("获取成功", list);
    }

    /** {categoryid, companyid, offset, pagecount}: ERPServiceCategorySubList {serviceCategorySubs:[{id, name}]}. */
    static Reply getServiceCategorySubs(Call call) {
        String bad = badPaging(call);
        if (bad == null && call.integer("companyid", 0) != call.companyid()) {
            bad = "企业参数错误";
        }
        if (bad != null) {
            return Reply.error(bad);
        }
        ObjectNode category = call.store.find(CATEGORIES, "id", call.integer("categoryid", 0));
        if (category == null || category.path("company_id").asInt() != call.companyid()) {
            return Reply.error("服务分类不存在");
        }
        List<ObjectNode> subs = new ArrayList<>();
        for (ObjectNode sub : call.store.findAll(SUBS, "category_id", category.path("id").asInt())) {
            if (sub.path("company_id").asInt() == call.companyid()) {
                subs.add(sub);
            }
        }
        ObjectNode list = call.store.root().objectNode();
        list.set("serviceCategorySubs", idNames(page(call, subs)));
        return Reply.ok("获取成功", list);
    }

    /** {pid ("0" = main types), companyid, offset, pagecount}: ERPGoodsTypeList {goodsTypes:[{id, name}]}. */
    static Reply getGoodsTypes(Call call) {
        String bad = badPaging(call);
        if (bad == null && call.integer("companyid", 0) != call.companyid()) {
            bad = "企业参数错误";
        }
        int pid = call.integer("pid", -1);
        if (bad == null && pid < 0) {
            bad = "参数错误: pid";
        }
        if (bad != null) {
            return Reply.error(bad);
        }
        if (pid > 0) {
            ObjectNode parent = call.store.find(GOODS_TYPES, "id", pid);
            if (parent == null || parent.path("company_id").asInt() != call.companyid()) {
                return Reply.error("商品分类不存在");
            }
        }
        List<ObjectNode> types = new ArrayList<>();
        for (ObjectNode type : call.store.findAll(GOODS_TYPES, "pid", pid)) {
            if (type.path("company_id").asInt() == call.companyid()) {
                types.add(type);
            }
        }
        ObjectNode list = call.store.root().objectNode();
        list.set("goodsTypes", idNames(page(call, types)));
        return Reply.ok("获取成功", list);
    }

    /**
     * {filter: ERPGoodsFilter as a JSON string {company_id, name, encode, suit, type, type_sub, num (1 = in
     * stock only)}, offset, pagecount}: ERPGoodsList {goods:[ERPGoods with num = stock, count 0]}. Text
     * fields match a part, ignoring case; name also matches the nickname; 0 / "" is any.
     */
    static Reply getGoods(Call call) {
        String bad = badPaging(call);
        if (bad != null) {
            return Reply.error(bad);
        }
        JsonNode filter = call.params.path("filter");
        if (filter.isTextual()) {
            try {
                filter = Store.MAPPER.readTree(filter.asText());
            } catch (Exception e) {
                filter = null;
            }
        }
        if (filter == null || !filter.isObject()) {
            return Reply.error("筛选参数错误");
        }
        if (filter.path("company_id").asInt() != call.companyid()) {
            return Reply.error("企业参数错误");
        }
        String name = lower(filter.path("name").asText(""));
        String encode = lower(filter.path("encode").asText(""));
        String suit = lower(filter.path("suit").asText(""));
        int type = filter.path("type").asInt(0);
        int typeSub = filter.path("type_sub").asInt(0);
        boolean inStock = filter.path("num").asInt(0) == 1;
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode goods : call.store.findAll(GOODS, "company_id", call.companyid())) {
            int num = stock(call, goods);
            if (!name.isEmpty() && !lower(goods.path("name").asText()).contains(name)
                    && !lower(goods.path("nickname").asText()).contains(name)
                    || !encode.isEmpty() && !lower(goods.path("encode").asText()).contains(encode)
                    || !suit.isEmpty() && !lower(goods.path("suit").asText()).contains(suit)
                    || type > 0 && goods.path("type").asInt() != type
                    || typeSub > 0 && goods.path("type_sub").asInt() != typeSub
                    || inStock && num <= 0) {
                continue;
            }
            ObjectNode out = goods.deepCopy();
            out.put("num", num);
            out.put("count", 0);
            found.add(out);
        }
        ObjectNode list = call.store.root().objectNode();
        list.putArray("goods").addAll(page(call, found));
        return Reply.ok("获取成功", list);
    }

    // ---- the offer ----

    /**
     * {recordid, offset, pagecount}: ERPServiceList {record_id, enable_inventory (the company's), services:
     * [ERPService {id, name, encode, price, count, record_id, goods:[Snp]}]}, in booking order. Goods booked
     * on the record without one of its services (e.g. added on the materials screen) are listed under the
     * first service, so the offer shows everything billed.
     */
    static Reply getServiceRecords(Call call) {
        String bad = badPaging(call);
        if (bad != null) {
            return Reply.error(bad);
        }
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int recordid = record.path("recordid").asInt();
        List<ObjectNode> services = services(call.store, recordid);
        ObjectNode list = call.store.root().objectNode();
        list.put("record_id", recordid);
        list.put("enable_inventory", call.company == null ? 0 : call.company.path("enable_inventory").asInt());
        ArrayNode out = list.putArray("services");
        for (ObjectNode service : page(call, services)) {
            ObjectNode row = service.deepCopy();
            row.remove("created");
            ArrayNode goods = row.putArray("goods");
            for (ObjectNode booked : goodsOf(call.store, services, service)) {
                ObjectNode snp = booked.deepCopy();
                snp.remove("service_id");
                snp.remove("stuff_id");
                snp.remove("position_id");
                snp.put("delete", 0);
                goods.add(snp);
            }
            out.add(row);
        }
        return Reply.ok("获取成功", list);
    }

    /** {service_id, record_id}: removes a service from a record with its goods (none may be picked yet). */
    static Reply removeServiceRecord(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_BILL) {
            return Reply.error("已提交结账,请勿删除");
        }
        int recordid = record.path("recordid").asInt();
        List<ObjectNode> services = services(call.store, recordid);
        ObjectNode service = null;
        for (ObjectNode s : services) {
            if (s.path("id").asInt() == call.integer("service_id", -1)) {
                service = s;
            }
        }
        if (service == null) {
            return Reply.error("服务项目不存在");
        }
        List<ObjectNode> goods = goodsOf(call.store, services, service);
        for (ObjectNode booked : goods) {
            if (picked(booked)) {
                return Reply.error("该服务的材料已领料，请先退料");
            }
        }
        for (ObjectNode booked : goods) {
            remove(call.store.array(BOOKED), booked);
        }
        for (ObjectNode assign : call.store.findAll("service_assigns", "record_id", recordid)) {
            if (assign.path("service_id").asInt() == service.path("id").asInt()) {
                remove(call.store.array("service_assigns"), assign);
            }
        }
        remove(call.store.array(SERVICES), service);
        return Reply.ok("删除成功");
    }

    /**
     * ERPServiceList {record_id, services:[ERPService with goods]}: books the services and their goods on the
     * record. A service is found by id (id 0: by name, else it gets a new id); goods by snp_id: 0 books
     * the good (goods id 0: a new good from the add-goods screen goes into the goods master first), delete
     * 1 removes it. Services not in the list stay.
     */
    static Reply updateServiceRecords(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        String bad = saveServices(call, record);
        return bad == null ? Reply.ok("保存成功") : Reply.error(bad);
    }

    /**
     * The same body: saves the services it carries (the flow board sends none), then submits the bill for
     * checkout (status 300) once the record has a service.
     */
    static Reply commitServiceBill(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() >= STATUS_BILL) {
            return Reply.error(-2, "已提交结账，请勿重复提交");
        }
        if (call.params.path("services").size() > 0) {
            String bad = saveServices(call, record);
            if (bad != null) {
                return Reply.error(bad);
            }
        }
        if (services(call.store, record.path("recordid").asInt()).isEmpty()) {
            return Reply.error(-3, "请至少添加一项服务！");
        }
        setStatus(call, record, STATUS_BILL);
        return Reply.ok("已提交结账");
    }

    /** {recordid}: sends a bill awaiting checkout back to service (status 200). */
    static Reply revertServiceBill(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int status = record.path("status").asInt();
        if (status >= STATUS_DONE) {
            return Reply.error("已结账，不能退回服务");
        }
        if (status < STATUS_BILL) {
            return Reply.error("未提交结账");
        }
        setStatus(call, record, STATUS_SERVICE);
        return Reply.ok("已退回服务中");
    }

    // ---- checkout ----

    /**
     * {recordid}: ERPServiceBalance {id, record_id, createdate, updatedate, operator, total_price, procceds,
     * memo, payType, payTypes} of a bill submitted for checkout (the saved one once it is checked out).
     */
    static Reply getServiceBalance(Call call) {
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        if (record.path("status").asInt() < STATUS_BILL) {
            return Reply.error("请先提交结账");
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode saved = call.store.find(BALANCES, "record_id", recordid);
        ObjectNode balance = call.store.root().objectNode();
        balance.put("id", saved == null ? 0 : saved.path("id").asInt());
        balance.put("record_id", recordid);
        balance.put("createdate", saved == null ? "" : saved.path("createdate").asText());
        balance.put("updatedate", saved == null ? "" : saved.path("updatedate").asText());
        balance.put("operator", saved == null ? call.userid() : saved.path("operator").asInt());
        balance.put("total_price", (float) totalPrice(call.store, recordid));
        balance.put("procceds", saved == null ? 0f : saved.path("procceds").floatValue());
        balance.put("memo", saved == null ? "" : saved.path("memo").asText());
        balance.set("payType", saved == null ? null : saved.path("payType").deepCopy());
        balance.set("payTypes", idNames(call.store.findAll(PAY_TYPES, "company_id", call.companyid())));
        return Reply.ok("获取成功", balance);
    }

    /**
     * ERPServiceBalance with payType chosen (one of the company's), procceds and memo: checks the bill out;
     * the record becomes 1000 (done).
     */
    static Reply commitServiceBalance(Call call) {
        ObjectNode record = call.record(call.integer("record_id", 0));
        if (record == null) {
            return Reply.error("接车记录不存在");
        }
        int status = record.path("status").asInt();
        if (status >= STATUS_DONE) {
            return Reply.error("该单已结账");
        }
        if (status < STATUS_BILL) {
            return Reply.error("请先提交结账");
        }
        ObjectNode payType = null;
        for (ObjectNode type : call.store.findAll(PAY_TYPES, "company_id", call.companyid())) {
            if (type.path("id").asInt() == call.params.path("payType").path("id").asInt(-1)) {
                payType = type;
            }
        }
        if (payType == null) {
            return Reply.error("请选择支付方式");
        }
        double procceds = call.params.path("procceds").asDouble(-1);
        if (procceds < 0) {
            return Reply.error("收款金额错误");
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode balance = call.store.find(BALANCES, "record_id", recordid);
        if (balance == null) {
            balance = call.store.array(BALANCES).addObject();
            balance.put("id", call.store.nextId(BALANCES, "id"));
            balance.put("record_id", recordid);
            balance.put("company_id", call.companyid());
            balance.put("createdate", Call.now());
        }
        balance.put("total_price", (float) totalPrice(call.store, recordid));
        balance.put("procceds", (float) procceds);
        balance.put("memo", call.str("memo"));
        ObjectNode chosen = balance.putObject("payType");
        chosen.put("id", payType.path("id").asInt());
        chosen.put("name", payType.path("name").asText());
        balance.put("operator", call.userid());
        balance.put("updatedate", Call.now());
        setStatus(call, record, STATUS_DONE);
        return Reply.ok("结账成功");
    }

    // ---- shared with the other groups (callers hold the store's lock) ----

    /** What a record's bill comes to: its services (price x count) and every good booked on it. */
    public static double totalPrice(Store store, int recordid) {
        double total = 0;
        for (ObjectNode service : services(store, recordid)) {
            total += service.path("price").asDouble() * service.path("count").asInt();
        }
        for (ObjectNode booked : store.findAll(BOOKED, "record_id", recordid)) {
            total += booked.path("price").asDouble() * booked.path("count").asInt();
        }
        return total;
    }

    // ---- helpers ----

    /**
     * Checks the whole body first, then books it: null, or why nothing was saved. Only a record still in
     * service (below 300) can change.
     */
    private static String saveServices(Call call, ObjectNode record) {
        if (record.path("status").asInt() >= STATUS_BILL) {
            return "已提交结账,请勿修改";
        }
        int recordid = record.path("recordid").asInt();
        JsonNode body = call.params.path("services");
        if (!body.isArray()) {
            return "缺少服务项目";
        }
        List<ObjectNode> services = services(call.store, recordid);
        for (JsonNode service : body) {
            if (service.path("id").asInt() == 0 && service.path("name").asText("").trim().isEmpty()) {
                return "服务名称不能为空";
            }
            if (service.path("count").asInt() < 1) {
                return service.path("name").asText() + " 数量必须大于0";
            }
            if (service.path("price").asDouble() < 0) {
                return service.path("name").asText() + " 单价不能为负数";
            }
            for (JsonNode goods : service.path("goods")) {
                String name = goods.path("name").asText();
                int snpId = goods.path("snp_id").asInt();
                if (snpId > 0) {
                    ObjectNode booked = call.store.find(BOOKED, "snp_id", snpId);
                    if (booked == null || booked.path("record_id").asInt() != recordid) {
                        return name + " 材料记录不存在";
                    }
                    boolean changed = goods.path("delete").asInt() == 1
                            || goods.path("count").asInt() != booked.path("count").asInt();
                    if (changed && picked(booked)) {
                        return name + " 已领料，请先退料再修改";
                    }
                } else if (goods.path("delete").asInt() != 1) {
                    int goodsId = goods.path("id").asInt();
                    ObjectNode master = goodsId > 0 ? call.store.find(GOODS, "id", goodsId) : null;
                    if (goodsId > 0 && (master == null || master.path("company_id").asInt() != call.companyid())) {
                        return name + " 商品不存在";
                    }
                    if (goodsId == 0 && name.trim().isEmpty()) {
                        return "商品名称不能为空";
                    }
                }
                if (goods.path("delete").asInt() != 1 && goods.path("count").asInt() < 1) {
                    return name + " 数量必须大于0";
                }
                if (goods.path("price").asDouble() < 0) {
                    return name + " 单价不能为负数";
                }
            }
        }

        for (JsonNode sent : body) {
            ObjectNode service = null;
            for (ObjectNode s : services) {
                boolean same = sent.path("id").asInt() > 0
                        ? s.path("id").asInt() == sent.path("id").asInt()
                        : s.path("name").asText().equals(sent.path("name").asText().trim());
                if (same) {
                    service = s;
                }
            }
            if (service == null) {
                service = call.store.array(SERVICES).addObject();
                service.put("record_id", recordid);
                int id = sent.path("id").asInt();
                if (id == 0) {
                    id = Math.max(call.store.nextId(SUBS, "id"), call.store.nextId(SERVICES, "id"));
                }
                service.put("id", id);
                service.put("created", Call.now());
                services.add(service);
            }
            if (!sent.path("name").asText("").trim().isEmpty()) {
                service.put("name", sent.path("name").asText().trim());
            }
            service.put("encode", sent.path("encode").asText(""));
            service.put("price", sent.path("price").floatValue());
            service.put("count", sent.path("count").asInt());
            for (JsonNode goods : sent.path("goods")) {
                int snpId = goods.path("snp_id").asInt();
                if (snpId > 0) {
                    ObjectNode booked = call.store.find(BOOKED, "snp_id", snpId);
                    if (goods.path("delete").asInt() == 1) {
                        remove(call.store.array(BOOKED), booked);
                        continue;
                    }
                    booked.put("service_id", service.path("id").asInt());
                    booked.put("count", goods.path("count").asInt());
                    booked.put("price", goods.path("price").floatValue());
                } else if (goods.path("delete").asInt() != 1) {
                    book(call, recordid, service.path("id").asInt(), goods);
                }
            }
        }
        return null;
    }

    /** Books a good (snp_id 0) for a service of a record; a good with id 0 goes into the goods master first. */
    private static void book(Call call, int recordid, int serviceId, JsonNode goods) {
        ObjectNode master;
        if (goods.path("id").asInt() > 0) {
            master = call.store.find(GOODS, "id", goods.path("id").asInt());
        } else {
            master = call.store.array(GOODS).addObject();
            master.put("id", call.store.nextId(GOODS, "id"));
            master.put("company_id", call.companyid());
            for (String field : new String[]{"name", "nickname", "encode", "origin", "bar_code", "brand", "unit",
                    "suit", "memo"}) {
                master.put(field, goods.path(field).asText("").trim());
            }
            for (String field : new String[]{"type", "type_sub", "factory_type", "early_warning"}) {
                master.put(field, goods.path(field).asInt());
            }
            master.put("price", goods.path("price").floatValue());
            master.put("price_4s", goods.path("price_4s").floatValue());
            master.put("status", 0);
            master.put("num", 0);
            master.put("delete", 0);
        }
        ObjectNode booked = call.store.array(BOOKED).addObject();
        booked.setAll(master.deepCopy());
        booked.remove("num");
        booked.put("snp_id", call.store.nextId(BOOKED, "snp_id"));
        booked.put("record_id", recordid);
        booked.put("service_id", serviceId);
        booked.put("count", goods.path("count").asInt());
        booked.put("price", goods.path("price").floatValue());
        booked.put("status", 0);
        booked.put("stockName", "");
        booked.put("operator", call.userid());
    }

    /** The services of a record in booking order. */
    static List<ObjectNode> services(Store store, int recordid) {
        List<ObjectNode> services = store.findAll(SERVICES, "record_id", recordid);
        services.sort(Comparator.comparing((ObjectNode s) -> s.path("created").asText()));
        return services;
    }

    /** The goods booked for a service; the first service also gets those booked on none of the services. */
    private static List<ObjectNode> goodsOf(Store store, List<ObjectNode> services, ObjectNode service) {
        List<ObjectNode> goods = new ArrayList<>();
        for (ObjectNode booked : store.findAll(BOOKED, "record_id", service.path("record_id").asInt())) {
            int serviceId = booked.path("service_id").asInt();
            boolean onService = false;
            for (ObjectNode s : services) {
                onService |= s.path("id").asInt() == serviceId;
            }
            if (serviceId == service.path("id").asInt() || !onService && service == services.get(0)) {
                goods.add(booked);
            }
        }
        return goods;
    }

    /** A booked stock good taken from stock already. */
    private static boolean picked(ObjectNode booked) {
        return booked.path("id").asInt() > 0 && booked.path("status").asInt() != 0;
    }

    /** A good's stock over the company's depots, or -999 when it is not kept in stock. */
    private static int stock(Call call, ObjectNode goods) {
        if (goods.path("num").asInt() == NOT_STOCKED) {
            return NOT_STOCKED;
        }
        int sum = 0;
        for (ObjectNode stock : call.store.findAll("goodsStocks", "goods_id", goods.path("id").asInt())) {
            ObjectNode position = call.store.find("depotPositions", "id", stock.path("position_id").asInt());
            ObjectNode depot = position == null ? null : call.store.find("depots", "id", position.path("depot_id").asInt());
            if (depot != null && depot.path("company_id").asInt() == call.companyid()) {
                sum += stock.path("num").asInt();
            }
        }
        return sum;
    }

    private static void setStatus(Call call, ObjectNode record, int status) {
        record.put("status", status);
        record.put("updated", Call.now());
        call.robot.pushToCompany(call.companyid(), "msg_update_inspect_record", record);
    }

    private static String badPaging(Call call) {
        return call.integer("offset", -1) < 0 || call.integer("pagecount", -1) < 1 ? "分页参数错误" : null;
    }

    private static List<ObjectNode> page(Call call, List<ObjectNode> rows) {
        int offset = call.integer("offset", 0);
        int end = Math.min(rows.size(), offset + call.integer("pagecount", 0));
        return offset >= end ? new ArrayList<>() : rows.subList(offset, end);
    }

    private static ArrayNode idNames(List<ObjectNode> rows) {
        ArrayNode out = Store.MAPPER.createArrayNode();
        for (ObjectNode row : rows) {
            ObjectNode item = out.addObject();
            item.put("id", row.path("id").asInt());
            item.put("name", row.path("name").asText());
        }
        return out;
    }

    private static void remove(ArrayNode array, JsonNode node) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == node) {
                array.remove(i);
                return;
            }
        }
    }

    private static String lower(String s) {
        return s.trim().toLowerCase(Locale.ROOT);
    }
}
