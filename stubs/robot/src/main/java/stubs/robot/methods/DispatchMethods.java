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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * RPC methods of the work orders and dispatch: the work-order list (get_assign_inspect_records),
 * the services of a record with their technicians (get_service_assigns), saving them (update_service_assigns)
 * and the technician list (get_users_by_role).
 * Data: "records" (VDRecord rows, seeded by the vehicle group), "service_records" (the services booked on a
 * record: record_id, id = the service's id, name; seeded and written by the offer group), "users" (data.json;
 * role {role_id, role_name}) and this group's "service_assigns": one row per technician on a service of a
 * record {id, company_id, record_id, service_id, user_id}.
 */
public final class DispatchMethods {
    static final String RECORDS = "records";
    static final String SERVICES = "service_records";
    static final String ASSIGNS = "service_assigns";
    /** The role whose users do the work; the app's technician pickers ask for role "0", meaning these. */
    static final String TECHNICIAN = "技师";
    /** A record at or above this status has been checked out. */
    static final int STATUS_PAID = 1000;

    private DispatchMethods() {
    }

    public static void register(Methods m) {
        m.add("get_assign_inspect_records", DispatchMethods::getAssignInspectRecords);
        m.add("get_service_assigns", DispatchMethods::getServiceAssigns);
        m.add("update_service_assigns", DispatchMethods::updateServiceAssigns);
        m.add("get_users_by_role", DispatchMethods::getUsersByRole);
    }

    /**
     * VDRecordList {offset, pagecount, companyid, userid, platenumber ("" any; part of the plate), platetype
     * (-1 any)}: the company's records, newest first; a technician sees only the records he is dispatched to.
     */
    static Reply getAssignInspectRecords(Call call) {
        int offset = call.integer("offset", -1);
        int pagecount = call.integer("pagecount", -1);
        if (offset < 0 || pagecount < 1) {
            return Reply.error("分页参数错误");
        }
        if (call.integer("companyid", 0) != call.companyid()) {
            return Reply.error(-2, "无权查看其他企业的施工单");
        }
        if (call.integer("userid", 0) != call.userid()) {
            return Reply.error(-2, "用户参数错误");
        }
        String plate = call.str("platenumber").trim().toUpperCase();
        int platetype = call.integer("platetype", -1);
        Set<Integer> mine = null;
        if (isTechnician(call.user)) {
            mine = new LinkedHashSet<>();
            for (ObjectNode a : call.store.findAll(ASSIGNS, "user_id", call.userid())) {
                mine.add(a.path("record_id").asInt());
            }
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode r : call.store.findAll(RECORDS, "companyid", call.companyid())) {
            if (mine != null && !mine.contains(r.path("recordid").asInt())) {
                continue;
            }
            if (!plate.isEmpty() && !r.path("platenumber").asText().toUpperCase().contains(plate)) {
                continue;
            }
            if (platetype > -1 && r.path("platetypecode").asInt(-1) != platetype) {
                continue;
            }
            found.add(r);
        }
        found.sort(Comparator.comparing((ObjectNode r) -> r.path("created").asText()).reversed()
                .thenComparing(Comparator.comparingInt((ObjectNode r) -> r.path("recordid").asInt()).reversed()));
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode records = data.putArray("records");
        for (ObjectNode r : page(found, offset, pagecount)) {
            records.add(r.deepCopy());
        }
        return Reply.ok("获取成功", data);
    }

    /**
     * {recordid, offset, pagecount}: the services of the record, each with its technicians:
     * ERPServiceAssignList {serviceAssigns:[{service:{id, name}, assignUsers:[{id, company_id, record_id,
     * service_id, delete:0, userRole:{user_id, surname, role_id, role_name}}]}]}.
     */
    static Reply getServiceAssigns(Call call) {
        int offset = call.integer("offset", -1);
        int pagecount = call.integer("pagecount", -1);
        if (offset < 0 || pagecount < 1) {
            return Reply.error("分页参数错误");
        }
        ObjectNode record = call.record(call.integer("recordid", 0));
        if (record == null) {
            return Reply.error(-2, "施工单不存在");
        }
        int recordid = record.path("recordid").asInt();
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode rows = data.putArray("serviceAssigns");
        for (ObjectNode s : page(services(call, recordid), offset, pagecount)) {
            ObjectNode row = rows.addObject();
            ObjectNode service = row.putObject("service");
            service.put("id", s.path("id").asInt());
            service.put("name", s.path("name").asText());
            ArrayNode users = row.putArray("assignUsers");
            for (ObjectNode a : call.store.findAll(ASSIGNS, "record_id", recordid)) {
                if (a.path("service_id").asInt() != s.path("id").asInt()) {
                    continue;
                }
                ObjectNode user = call.store.find("users", "userid", a.path("user_id").asInt());
                if (user == null) {
                    continue;
                }
                ObjectNode u = users.addObject();
                u.put("id", a.path("id").asInt());
                u.put("company_id", a.path("company_id").asInt());
                u.put("record_id", recordid);
                u.put("service_id", a.path("service_id").asInt());
                u.put("delete", 0);
                u.set("userRole", userRole(user));
            }
        }
        return Reply.ok("获取成功", data);
    }

    /**
     * ERPServiceAssignList as the dispatch screen sends it: per service, the users it had (id &gt; 0; delete 1 =
     * taken off) and the ones picked now (id 0; their service is the enclosing service, their record_id the
     * record). Everything is checked before anything changes; the changed records are pushed to the company
     * as msg_update_inspect_record.
     */
    static Reply updateServiceAssigns(Call call) {
        JsonNode rows = call.params.path("serviceAssigns");
        if (!rows.isArray() || rows.size() == 0) {
            return Reply.error("没有派工信息");
        }
        List<ObjectNode> removals = new ArrayList<>();
        List<ObjectNode> additions = new ArrayList<>();
        Set<Integer> changed = new LinkedHashSet<>();
        for (JsonNode row : rows) {
            int serviceId = row.path("service").path("id").asInt(0);
            for (JsonNode u : row.path("assignUsers")) {
                int id = u.path("id").asInt(0);
                int delete = u.path("delete").asInt(0);
                if (id > 0) {
                    ObjectNode stored = call.store.find(ASSIGNS, "id", id);
                    if (stored == null || stored.path("company_id").asInt() != call.companyid()
                            || stored.path("service_id").asInt() != serviceId) {
                        return Reply.error(-2, "派工记录不存在: " + id);
                    }
                    if (delete == 1) {
                        String error = checkRecord(call, stored.path("record_id").asInt(), serviceId);
                        if (error != null) {
                            return Reply.error(-2, error);
                        }
                        removals.add(stored);
                        changed.add(stored.path("record_id").asInt());
                    }
                    continue;
                }
                if (delete == 1) {
                    continue;
                }
                int recordid = u.path("record_id").asInt(0);
                String error = checkRecord(call, recordid, serviceId);
                if (error != null) {
                    return Reply.error(-2, error);
                }
                int userId = u.path("userRole").path("user_id").asInt(0);
                ObjectNode user = call.store.find("users", "userid", userId);
                if (user == null || user.path("companyid").asInt() != call.companyid()) {
                    return Reply.error(-2, "技师不存在: " + u.path("userRole").path("surname").asText());
                }
                ObjectNode add = Store.MAPPER.createObjectNode();
                add.put("company_id", call.companyid());
                add.put("record_id", recordid);
                add.put("service_id", serviceId);
                add.put("user_id", userId);
                additions.add(add);
                changed.add(recordid);
            }
        }
        ArrayNode assigns = call.store.array(ASSIGNS);
        for (ObjectNode r : removals) {
            for (int i = assigns.size() - 1; i >= 0; i--) {
                if (assigns.get(i) == r) {
                    assigns.remove(i);
                }
            }
        }
        for (ObjectNode add : additions) {
            boolean present = false;
            for (ObjectNode a : call.store.findAll(ASSIGNS, "record_id", add.path("record_id").asInt())) {
                present |= a.path("service_id").asInt() == add.path("service_id").asInt()
                        && a.path("user_id").asInt() == add.path("user_id").asInt();
            }
            if (!present) {
                ObjectNode row = Store.MAPPER.createObjectNode();
                row.put("id", call.store.nextId(ASSIGNS, "id"));
                row.setAll(add);
                assigns.add(row);
            }
        }
        String now = Call.now();
        for (int recordid : changed) {
            ObjectNode record = call.store.find(RECORDS, "recordid", recordid);
            record.put("updated", now);
            call.robot.pushToCompany(call.companyid(), "msg_update_inspect_record", record.deepCopy());
        }
        return Reply.ok("派工成功");
    }

    /**
     * {companyid, role, offset, pagecount}: the company's users of that role (role_id), ordered by userid;
     * role 0 = the technicians. ERPUserRoleList {userRoles:[{user_id, surname, role_id, role_name}]}.
     */
    static Reply getUsersByRole(Call call) {
        int offset = call.integer("offset", -1);
        int pagecount = call.integer("pagecount", -1);
        int role = call.integer("role", -1);
        if (offset < 0 || pagecount < 1) {
            return Reply.error("分页参数错误");
        }
        if (role < 0) {
            return Reply.error("角色参数错误");
        }
        if (call.integer("companyid", 0) != call.companyid()) {
            return Reply.error(-2, "无权查看其他企业的员工");
        }
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode user : call.store.findAll("users", "companyid", call.companyid())) {
            if (role == 0 ? isTechnician(user) : user.path("role").path("role_id").asInt() == role) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingInt(u -> u.path("userid").asInt()));
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode roles = data.putArray("userRoles");
        for (ObjectNode user : page(found, offset, pagecount)) {
            roles.add(userRole(user));
        }
        return Reply.ok("获取成功", data);
    }

    /** The services booked on the record, in the order they were booked. */
    private static List<ObjectNode> services(Call call, int recordid) {
        return call.store.findAll(SERVICES, "record_id", recordid);
    }

    /** Why a technician cannot be put on / taken off the service of the record, or null when he can. */
    private static String checkRecord(Call call, int recordid, int serviceId) {
        ObjectNode record = call.record(recordid);
        if (record == null) {
            return "施工单不存在: " + recordid;
        }
        if (record.path("status").asInt() >= STATUS_PAID) {
            return "已提交结账,请勿修改";
        }
        for (ObjectNode s : services(call, recordid)) {
            if (s.path("id").asInt() == serviceId) {
                return null;
            }
        }
        return "服务项目不存在: " + serviceId;
    }

    private static boolean isTechnician(JsonNode user) {
        return TECHNICIAN.equals(user.path("role").path("role_name").asText());
    }

    private static ObjectNode userRole(ObjectNode user) {
        ObjectNode role = Store.MAPPER.createObjectNode();
        role.put("user_id", user.path("userid").asInt());
        role.put("surname", user.path("surname").asText());
        role.put("role_id", user.path("role").path("role_id").asInt());
        role.put("role_name", user.path("role").path("role_name").asText());
        return role;
    }

    private static List<ObjectNode> page(List<ObjectNode> all, int offset, int pagecount) {
        if (offset >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(offset, Math.min(all.size(), offset + pagecount));
    }
}
