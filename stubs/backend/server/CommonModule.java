/*
 * Part of the replacement backend (see Backend): users and login, the home screen's data, user info and
 * password, the company's start and login pictures, waybill / consignment / SMS queries and the waybill
 * tracking page. Data: stubs/data/server/common.json (its "_doc" describes each part; other modules read
 * users and stations from backend.data.get("common")).
 */
package server;

import java.text.SimpleDateFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CommonModule implements Backend.Module {
    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("common");
        backend.route("Account/Login", this::login);
        backend.route("Main/Data", this::mainData);
        backend.route("Account/UserInfo", this::userInfo);
        backend.route("Account/ChangePassWord", this::changePassword);
        backend.route("WaybillTracking/ReceivePieces", this::receivePieces);
        backend.route("WaybillTracking/SendingPieces", this::sendingPieces);
        backend.route("WaybillTracking/Message", this::waybillMessages);
        backend.route("SMS/GetContent", this::smsContent);
        backend.route("Html/Ad1.html", this::trackingPage);
        // the company pictures named in the users' CompanyInfo, served from stubs/data/server/<path>
        for (JsonElement u : store.getAsJsonArray("users")) {
            JsonObject info = u.getAsJsonObject().getAsJsonObject("CompanyInfo");
            for (String key : new String[]{"StartUrl", "LoginUrl"}) {
                final String path = str(info, key);
                backend.route(path, call -> picture(path));
            }
        }
    }

    /** The user whose OpenId the app sends (decoded once, as the app stored it at login), or null. */
    static JsonObject userByOpenId(Backend backend, String openId) {
        if (openId == null) return null;
        for (JsonElement u : backend.data.get("common").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("OpenId") && openId.equals(user.get("OpenId").getAsString())) return user;
        }
        return null;
    }

    /** A station of the common data by its account, or null. */
    static JsonObject stationByAccount(Backend backend, String account) {
        for (JsonElement s : backend.data.get("common").getAsJsonArray("stations")) {
            if (str(s.getAsJsonObject(), "Account").equals(account)) return s.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Whether the user's Stations list holds the station's account. */
    static boolean sees(JsonObject user, String account) {
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            if (a.getAsString().equals(account)) return true;
        }
        return false;
    }

    /** A moment as the task and work-order replies write it. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    private JsonObject userByName(String name) {
        for (JsonElement u : store.getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "UserName").equals(name)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonArray menus(JsonObject user) {
        return store.getAsJsonObject("menuSets").getAsJsonArray(str(user, "MenuSet"));
    }

    private boolean hasMenu(JsonObject user, String child) {
        for (JsonElement group : menus(user)) {
            JsonElement children = group.getAsJsonObject().get("ChildMenus");
            if (children == null || !children.isJsonArray()) continue;
            for (JsonElement c : children.getAsJsonArray()) {
                if (str(c.getAsJsonObject(), "Name").equals(child)) return true;
            }
        }
        return false;
    }

    private Backend.Reply login(Call call) {
        String name = call.param("UserName", "").trim();
        String password = call.param("Password", "");
        if (name.isEmpty()) return Backend.Reply.fail("V00100");
        if (password.isEmpty()) return Backend.Reply.fail("V00101");
        JsonObject user = userByName(name);
        if (user == null) return Backend.Reply.fail("A00006");
        if (!password.equals(str(user, "Password"))) return Backend.Reply.fail("A00001");
        if (user.has("Disabled") && user.get("Disabled").getAsBoolean()) return Backend.Reply.fail("A00004");

        JsonObject result = new JsonObject();
        result.addProperty("Name", str(user, "Name"));
        result.addProperty("OpenId", str(user, "OpenId"));
        JsonArray roles = new JsonArray();
        for (JsonElement role : user.getAsJsonArray("Roles")) {
            JsonObject r = new JsonObject();
            r.addProperty("Name", role.getAsString());
            roles.add(r);
        }
        result.add("Roles", roles);
        result.add("Menus", menus(user));
        JsonObject info = user.getAsJsonObject("CompanyInfo");
        JsonObject company = new JsonObject();
        company.addProperty("Name", str(info, "Name"));
        company.addProperty("StartUrl", backend.rootUrl() + str(info, "StartUrl"));
        company.addProperty("LoginUrl", backend.rootUrl() + str(info, "LoginUrl"));
        result.add("CompanyInfo", company);
        JsonArray stations = new JsonArray();
        // city name -> express companies of the user's stations there, "全部" for all of them
        Map<String, Set<String>> companys = new LinkedHashMap<>();
        companys.put("全部", new LinkedHashSet<String>());
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            JsonObject station = stationByAccount(backend, a.getAsString());
            JsonObject s = new JsonObject();
            for (String key : new String[]{"Id", "Account", "Name", "Province", "City"}) {
                s.addProperty(key, str(station, key));
            }
            stations.add(s);
            if (!companys.containsKey(str(station, "CityName"))) {
                companys.put(str(station, "CityName"), new LinkedHashSet<String>());
            }
            for (JsonElement c : station.getAsJsonArray("ExpressCompanies")) {
                companys.get("全部").add(c.getAsString());
                companys.get(str(station, "CityName")).add(c.getAsString());
            }
        }
        result.add("Stations", stations);
        result.add("Companys", Backend.GSON.toJsonTree(companys));
        result.add("Menu2", new JsonArray());
        return Backend.Reply.ok(result);
    }

    /**
     * Counts of a list of the user's stations' records, as the station module lists them (a parcel list of
     * StationModule.listTime, or "sent"): {today, this month, all}, or null if none of the stations is kept.
     */
    private int[] count(JsonObject user, String list) {
        Calendar day = StationModule.today();
        long today = day.getTimeInMillis() / 1000;
        day.set(Calendar.DAY_OF_MONTH, 1);
        long month = day.getTimeInMillis() / 1000;
        boolean sent = "sent".equals(list);
        int[] counts = null;
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            JsonObject station = StationModule.station(backend, a.getAsString());
            if (station == null) continue;
            if (counts == null) counts = new int[3];
            for (JsonElement e : station.getAsJsonArray(sent ? "sent" : "parcels")) {
                JsonObject p = e.getAsJsonObject();
                String time = sent ? str(p, "At") : StationModule.listTime(p, list);
                if (StationModule.inRange(time, today, today + 86400)) counts[0]++;
                if (StationModule.inRange(time, month, today + 86400)) counts[1]++;
                if (!time.isEmpty()) counts[2]++;
            }
        }
        return counts;
    }

    private static void pair(JsonArray into, String key, JsonElement value) {
        JsonObject p = new JsonObject();
        p.addProperty("Key", key);
        p.add("Value", value == null ? JsonNull.INSTANCE : value);
        into.add(p);
    }

    private JsonObject counts(String dayKey, int day, String monthKey, int month, boolean jump) {
        JsonObject o = new JsonObject();
        o.addProperty(dayKey, day);
        o.addProperty(monthKey, month);
        o.addProperty("Jump", jump);
        return o;
    }

    /** The home screen: notice, WeChat followers, 点单/寄件 counts, 滞留/问题 counts and all 派件, each null when not kept. */
    private Backend.Reply mainData(Call call) {
        JsonObject user = userByOpenId(backend, call.param("openid"));
        if (user == null) return Backend.Reply.fail("A00003");
        JsonArray result = new JsonArray();

        JsonObject notice = null;
        long newest = Long.MAX_VALUE;
        for (JsonElement e : store.getAsJsonArray("announcements")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "Company").equals(str(user.getAsJsonObject("CompanyInfo"), "Name"))) continue;
            if (a.get("DaysAgo").getAsLong() < newest) {
                newest = a.get("DaysAgo").getAsLong();
                notice = new JsonObject();
                notice.addProperty("Content", str(a, "Content"));
            }
        }
        pair(result, "Announcement", notice);

        JsonObject wx = null;
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            JsonObject station = stationByAccount(backend, a.getAsString());
            if (station == null || !station.has("WxFollowers")) continue;
            if (wx == null) {
                wx = new JsonObject();
                wx.addProperty("Total", 0);
                wx.addProperty("Add", 0);
            }
            for (JsonElement d : station.getAsJsonArray("WxFollowers")) {
                wx.addProperty("Total", wx.get("Total").getAsInt() + 1);
                if (d.getAsLong() == 0) wx.addProperty("Add", wx.get("Add").getAsInt() + 1);
            }
        }
        pair(result, "WxResult", wx);

        int[] diandan = count(user, "diandan");
        pair(result, "DianDanResult", diandan == null ? null
                : counts("DayDianDanJian", diandan[0], "MonthDianDanJian", diandan[1], hasMenu(user, "点单数")));
        int[] jijian = count(user, "sent");
        pair(result, "JiJianResult", jijian == null ? null
                : counts("DayJiJian", jijian[0], "MonthJiJian", jijian[1], hasMenu(user, "寄件数")));
        int[] zhiliu = count(user, "zhiliu");
        int[] wenti = count(user, "wenti");
        pair(result, "YiChangResult", zhiliu == null ? null
                : counts("ZhiLiuJian", zhiliu[0], "WenTiJian", wenti[0], hasMenu(user, "问题件")));
        // every parcel checked in is one delivered (派件)
        pair(result, "AllSendingPiecesQty", diandan == null ? null : Backend.GSON.toJsonTree(diandan[2]));
        return Backend.Reply.ok(result);
    }

    private Backend.Reply userInfo(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject result = new JsonObject();
        result.addProperty("Name", str(user, "Name"));
        result.addProperty("UserName", str(user, "UserName"));
        result.addProperty("Phone", str(user, "Phone"));
        result.add("Roles", user.getAsJsonArray("Roles"));
        result.addProperty("Company", str(user.getAsJsonObject("CompanyInfo"), "Name"));
        JsonArray stations = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            stations.add(str(stationByAccount(backend, a.getAsString()), "Name"));
        }
        result.add("Stations", stations);
        return Backend.Reply.ok(result);
    }

    /** P00001: the old password is wrong; V00116: no new password. The stored password changes. */
    private Backend.Reply changePassword(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        String oldPassword = call.param("OldPassword", "");
        String newPassword = call.param("NewPassword", "");
        if (!oldPassword.equals(str(user, "Password"))) return Backend.Reply.fail("P00001");
        if (newPassword.isEmpty()) return Backend.Reply.fail("V00116");
        user.addProperty("Password", newPassword);
        return Backend.Reply.ok("操作成功");
    }

    private JsonObject smsByNo(String msgNo) {
        for (JsonElement e : store.getAsJsonArray("sms")) {
            if (str(e.getAsJsonObject(), "MsgNo").equals(msgNo)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject waybillByNo(String expressNo) {
        for (JsonElement e : store.getAsJsonArray("waybills")) {
            if (str(e.getAsJsonObject(), "expressno").equals(expressNo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The reply fields of a stored record: everything but the keys the store keeps for itself. */
    private static JsonObject fields(JsonObject record, String... own) {
        JsonObject r = record.deepCopy();
        for (String key : own) r.remove(key);
        return r;
    }

    /** 运单追踪: the waybills with this number or receiver phone, with their SMS state. */
    private Backend.Reply receivePieces(Call call) {
        if (call.user() == null) return Backend.Reply.fail("A00003");
        String keyword = call.param("ExpressNum", "").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("waybills")) {
            JsonObject w = e.getAsJsonObject();
            if (!keyword.equals(str(w, "expressno")) && !keyword.equals(str(w, "phonenumber"))) continue;
            JsonObject r = fields(w, "Station", "MsgNo");
            JsonObject sms = smsByNo(str(w, "MsgNo"));
            r.addProperty("smstatus", sms == null ? "0" : str(sms, "Status"));
            r.addProperty("content", sms == null ? "" : str(sms, "MsgNo"));
            result.add(r);
        }
        return Backend.Reply.ok(result);
    }

    /** 寄件查询: the consignments with this number or sender phone. */
    private Backend.Reply sendingPieces(Call call) {
        if (call.user() == null) return Backend.Reply.fail("A00003");
        String keyword = call.param("ExpressNum", "").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("consignments")) {
            JsonObject c = e.getAsJsonObject();
            if (!keyword.equals(str(c, "trackNo")) && !keyword.equals(str(c, "senderPhone"))) continue;
            result.add(fields(c, "Station", "senderPhone"));
        }
        return Backend.Reply.ok(result);
    }

    /** 短信查询: the SMS sent for this waybill number or phone, each with its waybill. */
    private Backend.Reply waybillMessages(Call call) {
        if (call.user() == null) return Backend.Reply.fail("A00003");
        String keyword = call.param("ExpressNum", "").trim();
        JsonArray result = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("sms")) {
            JsonObject sms = e.getAsJsonObject();
            if (!keyword.equals(str(sms, "ExpressNo")) && !keyword.equals(str(sms, "Phone"))) continue;
            JsonObject waybill = waybillByNo(str(sms, "ExpressNo"));
            JsonObject r = waybill == null ? new JsonObject() : fields(waybill, "Station", "MsgNo");
            r.addProperty("smstatus", str(sms, "Status"));
            r.addProperty("way", str(sms, "Way"));
            r.addProperty("code", str(sms, "Code"));
            r.addProperty("content", str(sms, "Content"));
            result.add(r);
        }
        return Backend.Reply.ok(result);
    }

    /** The text of the SMS with this number ("" when there is none). */
    private Backend.Reply smsContent(Call call) {
        if (call.user() == null) return Backend.Reply.fail("A00003");
        JsonObject sms = smsByNo(call.param("MsgNo", "").trim());
        return Backend.Reply.ok(sms == null ? "" : str(sms, "Content"));
    }

    /** The waybill tracking page: the stored waybills and where each one is. */
    private Backend.Reply trackingPage(Call call) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>运单跟踪</title>"
                + "</head><body><h3>运单跟踪</h3><table>");
        for (JsonElement e : store.getAsJsonArray("waybills")) {
            JsonObject w = e.getAsJsonObject();
            html.append("<tr><td>").append(str(w, "expressname")).append("</td><td>").append(str(w, "expressno"))
                    .append("</td><td>").append(str(w, "stationname")).append("</td><td>")
                    .append(str(w, "signingtime").isEmpty() ? "待取件" : "已签收").append("</td></tr>");
        }
        html.append("</table></body></html>");
        return Backend.Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Backend.Reply picture(String path) throws IOException {
        try (InputStream in = CommonModule.class.getResourceAsStream("/server/" + path)) {
            if (in == null) return Backend.Reply.status(404, "text/plain", "no such file: " + path);
            return Backend.Reply.bytes("image/png", Backend.readAll(in));
        }
    }
}
