package stubs.robot.methods;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubs.robot.Call;
import stubs.robot.Methods;
import stubs.robot.Reply;

import java.security.SecureRandom;

/**
 * Login and activation: get-inititems (LoginActivity after the XMPP login), request_active_code and
 * active_user (the phone-code activation of a user whose block is 0).
 */
public final class LoginMethods {
    /** ERPInititems fields taken from the company record. */
    private static final String[] COMPANY_FIELDS = {"companyid", "companyname", "companytypecode", "areacode",
            "address", "legalperson", "companyphone", "zipcode", "businessscope", "parentcompanyid", "shortname",
            "domain", "balance", "accountcreatedate", "accountupdatedate", "licenseno", "gpsx", "gpsy", "bankname",
            "bankaccount", "companylogo", "enable_inventory"};
    /** ERPInititems fields taken from the user record. */
    private static final String[] USER_FIELDS = {"idno", "userid", "username", "surname", "gender", "email",
            "userphone", "usertype", "birtherday", "duty", "isactivated", "lastloginip", "lastlogindate", "creator",
            "userlevel", "sendmail", "block", "avatar"};
    /** ERPInititems lists taken from "lists". */
    private static final String[] LIST_FIELDS = {"fueltypelist", "picturetypelist", "platetypelist",
            "vehicletypelist", "vehiclecategorylist", "goods_factory_types"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginMethods() {
    }

    public static void register(Methods methods) {
        methods.add("get-inititems", LoginMethods::getInititems);
        methods.add("request_active_code", LoginMethods::requestActiveCode);
        methods.add("active_user", LoginMethods::activeUser);
    }

    /** The company, the user, the user's role and the lookup lists, with ERPInititems' field names. */
    static Reply getInititems(Call call) {
        if (call.company == null) {
            return Reply.error("用户未关联企业");
        }
        ObjectNode items = call.store.root().objectNode();
        copy(call.company, items, COMPANY_FIELDS);
        copy(call.user, items, USER_FIELDS);
        ObjectNode role = items.putObject("userRole");
        role.put("user_id", call.userid());
        role.put("role_id", call.user.path("role").path("role_id").asInt());
        role.put("role_name", call.user.path("role").path("role_name").asText());
        role.put("surname", call.user.path("surname").asText());
        copy(call.store.section("lists"), items, LIST_FIELDS);
        return Reply.ok("获取成功", items);
    }

    /** Makes a 6-digit code for the user; the log line stands for the SMS to the user's phone. */
    static Reply requestActiveCode(Call call) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        call.user.put("active_code", code);
        String phone = call.user.path("userphone").asText();
        System.out.println("activation code for " + call.username() + ": " + code);
        String shown = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
        return Reply.ok("验证码已发送至" + shown);
    }

    /** {"code"}: the code last sent to this user activates the user (block 1). */
    static Reply activeUser(Call call) {
        String sent = call.user.path("active_code").asText("");
        if (sent.isEmpty()) {
            return Reply.error("请先获取验证码");
        }
        if (!sent.equals(call.str("code").trim())) {
            return Reply.error(-2, "验证码错误");
        }
        call.user.remove("active_code");
        call.user.put("block", 1);
        return Reply.ok("激活成功");
    }

    private static void copy(JsonNode from, ObjectNode to, String[] fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.set(field, from.get(field).deepCopy());
            }
        }
    }
}
