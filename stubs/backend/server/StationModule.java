/*
 * Part of the replacement backend (see Backend): a station's own data (stubs/data/server/station.json).
 * Stores each station's parcel records (checked in, signed, problem and stranded parcels), sent parcels,
 * express companies (Category "0" 派件 / "1" 寄件; Status "0" usable, "1" disabled), customers, white
 * ("0") and yellow ("1") number lists, staff (WorkType "0" full-time / "1" part-time), attendance hours
 * per day and handover counts per company, and computes every answer from them: the record lists, the
 * real-time figures and the day/week/month indices. The users and their stations come from the common
 * data. Seed records give their time as "days-ago HH:mm" and get real times on load.
 */
package server;

import static server.CommonModule.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StationModule implements Backend.Module {
    /** The real-time figures of a station, in the order of its 实时数据 menu. */
    private static final String[] REAL_TIME = {"点单数", "签单数", "问题件", "滞留件", "寄件数"};

    private Backend backend;
    private JsonObject store;

    /** An endpoint that works on the station the call names. */
    interface StationHandler {
        Backend.Reply handle(Call call, JsonObject station) throws Exception;
    }

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("station");
        for (JsonElement s : store.getAsJsonArray("stations")) {
            JsonObject station = s.getAsJsonObject();
            for (JsonElement p : station.getAsJsonArray("parcels")) {
                JsonObject parcel = p.getAsJsonObject();
                parcel.addProperty("In", seedTime(str(parcel, "In")));
                parcel.addProperty("Signed", seedTime(str(parcel, "Signed")));
            }
            for (JsonElement p : station.getAsJsonArray("sent")) {
                p.getAsJsonObject().addProperty("At", seedTime(str(p.getAsJsonObject(), "At")));
            }
            for (JsonElement h : station.getAsJsonArray("hours")) {
                JsonObject hours = h.getAsJsonObject();
                hours.addProperty("Date", day(System.currentTimeMillis() - hours.remove("DaysAgo").getAsLong() * 86400000L));
            }
        }
        backend.route("Station/GetUserStation", this::userStation);
        backend.route("Station/GetInfo", this::info);
        backend.route("Station/GetReportData", at(backend, this::reportData));
        backend.route("Station/DataReport", at(backend, this::dataReport));
        backend.route("ExpressCompany/Get", call -> call.user() == null ? Backend.Reply.fail("A00003")
                : Backend.Reply.ok(store.getAsJsonArray("companies")));
        backend.route("StationExpressCompany/Get", at(backend, this::stationCompanies));
        backend.route("StationExpressCompany/Add", at(backend, this::addStationCompany));
        backend.route("StationExpressCompany/Enabled", at(backend, (call, station) -> companyStatus(call, station, "0")));
        backend.route("StationExpressCompany/Disable", at(backend, (call, station) -> companyStatus(call, station, "1")));
        backend.route("StationCustomer/Get", at(backend, (call, station) -> Backend.Reply.ok(station.getAsJsonArray("customers"))));
        backend.route("StationCustomer/Add", at(backend, this::addCustomer));
        backend.route("StationCustomer/Enabled", at(backend, (call, station) -> customerStatus(call, station, "0")));
        backend.route("StationCustomer/Disable", at(backend, (call, station) -> customerStatus(call, station, "1")));
        backend.route("StationBlackWhiteList/Get", at(backend, (call, station) -> Backend.Reply.ok(station.getAsJsonArray("numbers"))));
        backend.route("StationBlackWhiteList/Add", at(backend, this::addNumber));
        backend.route("StationBlackWhiteList/Delete", at(backend, this::deleteNumber));
        backend.route("RealTimeData/StationDianDanDetail", at(backend, (call, station) -> parcels(call, station, "diandan")));
        backend.route("RealTimeData/StationQianDanDetail", at(backend, (call, station) -> parcels(call, station, "qiandan")));
        backend.route("RealTimeData/StationWentiDetail", at(backend, (call, station) -> parcels(call, station, "wenti")));
        backend.route("RealTimeData/StationZhiLiuDetail", at(backend, (call, station) -> parcels(call, station, "zhiliu")));
        backend.route("RealTimeData/StationJiJianDetail", at(backend, this::sentParcels));
        backend.route("StationsEmployee/GetEmployee", at(backend, this::employees));
        backend.route("StationsEmployee/EditEmployee", at(backend, this::editEmployee));
        backend.route("StationsEmployee/EmployeeLeave", this::employeeLeave);
        backend.route("StationsEmployee/GetWorkHours", at(backend, this::workHours));
        backend.route("StationsEmployee/EditPartTime", this::editPartTime);
        backend.route("StationExponent/PaiJian", at(backend, (call, station) -> exponent(station, "paijian")));
        backend.route("StationExponent/LanJian", at(backend, (call, station) -> exponent(station, "lanjian")));
        backend.route("StationExponent/ShouRu", at(backend, (call, station) -> exponent(station, "shouru")));
        backend.route("StationExponent/ZongHe", at(backend, (call, station) -> exponent(station, "zonghe")));
    }

    // ---- helpers ----

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** "2 09:15" (two days ago at 09:15) as epoch seconds; "" stays "" (no such event). */
    private static String seedTime(String rel) {
        if (rel.isEmpty()) return "";
        String[] parts = rel.split(" ");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(parts[0]));
        String[] hm = parts[1].split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    /** Start of the day "yyyy-MM-dd" in epoch seconds. */
    private static long dayStart(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime() / 1000;
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The station whose Account is given, or null. */
    static JsonObject station(Backend backend, String account) {
        for (JsonElement s : backend.data.get("station").getAsJsonArray("stations")) {
            if (str(s.getAsJsonObject(), "Account").equals(account)) return s.getAsJsonObject();
        }
        return null;
    }

    /** Checks the login (A00003) and the station named by StationAccount (V00002 when unknown). */
    static Backend.Handler at(Backend backend, StationHandler handler) {
        return call -> {
            if (call.user() == null) return Backend.Reply.fail("A00003");
            JsonObject station = station(backend, call.param("StationAccount", "").trim());
            if (station == null) return Backend.Reply.fail("V00002");
            return handler.handle(call, station);
        };
    }

    /** The stations a user sees, as the login reply lists them ({Name, Account, Id, Province, City}). */
    private JsonArray stationsOf(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            JsonObject s = CommonModule.stationByAccount(backend, a.getAsString());
            JsonObject row = new JsonObject();
            for (String key : new String[]{"Name", "Account", "Id", "Province", "City"}) {
                row.addProperty(key, str(s, key));
            }
            out.add(row);
        }
        return out;
    }

    /** The user who keeps the station (the first user whose own station, the first listed, it is), or null. */
    private JsonObject owner(String account) {
        for (JsonElement u : backend.data.get("common").getAsJsonArray("users")) {
            JsonArray accounts = u.getAsJsonObject().getAsJsonArray("Stations");
            if (accounts.size() > 0 && accounts.get(0).getAsString().equals(account)) return u.getAsJsonObject();
        }
        return null;
    }

    private String companyName(String code) {
        for (JsonElement c : store.getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "Code").equals(code)) return str(c.getAsJsonObject(), "Name");
        }
        return "";
    }

    private static JsonArray active(JsonObject station) {
        JsonArray out = new JsonArray();
        for (JsonElement e : station.getAsJsonArray("employees")) {
            if (!e.getAsJsonObject().has("Left")) out.add(e);
        }
        return out;
    }

    // ---- station, handover, overview ----

    private Backend.Reply userStation(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        return Backend.Reply.ok(stationsOf(user));
    }

    /** Handover counts: one row per usable 派件 company of the station. */
    private Backend.Reply reportData(Call call, JsonObject station) {
        JsonObject handover = station.getAsJsonObject("handover");
        JsonArray rows = new JsonArray();
        for (JsonElement e : station.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (!"0".equals(str(c, "Category")) || !"0".equals(str(c, "Status"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("QTY", handover.has(str(c, "Code")) ? handover.get(str(c, "Code")).getAsInt() : 0);
            row.addProperty("ExpressCode", str(c, "Code"));
            row.addProperty("ExpressName", companyName(str(c, "Code")));
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    /** Data: [{QTY, ExpressCode}], QTY = parcels handed in minus handed out; the count never goes below 0. */
    private Backend.Reply dataReport(Call call, JsonObject station) {
        JsonObject handover = station.getAsJsonObject("handover");
        JsonObject counts = handover.deepCopy();
        for (JsonElement e : JsonParser.parseString(call.param("Data", "[]")).getAsJsonArray()) {
            JsonObject commit = e.getAsJsonObject();
            String code = str(commit, "ExpressCode");
            int qty = (counts.has(code) ? counts.get(code).getAsInt() : 0) + Integer.parseInt(str(commit, "QTY"));
            if (stationCompany(station, code, "0") == null || qty < 0) return Backend.Reply.fail("V00002");
            counts.addProperty(code, qty);
        }
        for (String code : counts.keySet()) handover.add(code, counts.get(code));
        return Backend.Reply.ok("");
    }

    /** Overview: smart-box groups, staff, the keeper with balance and menus, and the real-time figures of today. */
    private Backend.Reply info(Call call) throws Exception {
        if (CommonModule.userByOpenId(backend, call.param("openId")) == null) return Backend.Reply.fail("A00003");
        String account = call.param("stationAccount", "").trim();
        JsonObject station = station(backend, account);
        if (station == null) return Backend.Reply.fail("V00002");
        JsonObject result = new JsonObject();
        JsonObject stationInfo = new JsonObject();
        stationInfo.addProperty("SmartBoxQty", station.get("SmartBoxQty").getAsInt());
        stationInfo.addProperty("EmployeeQty", active(station).size());
        result.add("StationInfo", stationInfo);
        JsonObject owner = owner(account);
        JsonArray menus = owner == null ? new JsonArray()
                : backend.data.get("common").getAsJsonObject("menuSets").getAsJsonArray(str(owner, "MenuSet"));
        if (owner == null) {
            result.add("UserInfo", JsonNull.INSTANCE);
        } else {
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("Name", str(owner, "Name"));
            userInfo.addProperty("Money", str(owner, "Money"));
            userInfo.add("Menus", menus);
            result.add("UserInfo", userInfo);
        }
        String[] figures = REAL_TIME;
        for (JsonElement m : menus) {
            if ("实时数据".equals(str(m.getAsJsonObject(), "Name"))) {
                JsonArray children = m.getAsJsonObject().getAsJsonArray("ChildMenus");
                figures = new String[children.size()];
                for (int i = 0; i < figures.length; i++) figures[i] = str(children.get(i).getAsJsonObject(), "Name");
            }
        }
        String today = day(System.currentTimeMillis());
        JsonArray data = new JsonArray();
        for (String figure : figures) {
            switch (figure) {
                case "点单数": data.add(parcelRows(station, "diandan", today, today, "All").size()); break;
                case "签单数": data.add(parcelRows(station, "qiandan", today, today, "All").size()); break;
                case "问题件": data.add(parcelRows(station, "wenti", today, today, "All").size()); break;
                case "滞留件": data.add(parcelRows(station, "zhiliu", today, today, "All").size()); break;
                case "寄件数": data.add(sentRows(station, today, today, "All").size()); break;
                default: data.add(0);
            }
        }
        result.add("StationData", data);
        return Backend.Reply.ok(result);
    }

    // ---- express companies, customers, number lists ----

    private Backend.Reply stationCompanies(Call call, JsonObject station) {
        String category = call.param("Category", "").trim();
        JsonArray rows = new JsonArray();
        for (JsonElement e : station.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "Category").equals(category)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("Code", str(c, "Code"));
            row.addProperty("Name", companyName(str(c, "Code")));
            row.addProperty("Status", str(c, "Status"));
            row.addProperty("Category", category);
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    private JsonObject stationCompany(JsonObject station, String code, String category) {
        for (JsonElement e : station.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "Code").equals(code) && str(c, "Category").equals(category)) return c;
        }
        return null;
    }

    private Backend.Reply addStationCompany(Call call, JsonObject station) {
        String code = call.param("Code", "").trim();
        String category = call.param("Category", "").trim();
        if (companyName(code).isEmpty() || !("0".equals(category) || "1".equals(category))) return Backend.Reply.fail("V00002");
        if (stationCompany(station, code, category) != null) return Backend.Reply.fail("O00002");
        JsonObject c = new JsonObject();
        c.addProperty("Code", code);
        c.addProperty("Category", category);
        c.addProperty("Status", "0");
        station.getAsJsonArray("companies").add(c);
        return Backend.Reply.ok("");
    }

    private Backend.Reply companyStatus(Call call, JsonObject station, String status) {
        JsonObject c = stationCompany(station, call.param("Code", "").trim(), call.param("Category", "").trim());
        if (c == null) return Backend.Reply.fail("V00002");
        c.addProperty("Status", status);
        return Backend.Reply.ok("");
    }

    private static JsonObject byKey(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private Backend.Reply addCustomer(Call call, JsonObject station) {
        String name = call.param("Name", "").trim();
        if (name.isEmpty()) return Backend.Reply.fail("V00002");
        if (byKey(station.getAsJsonArray("customers"), "Name", name) != null) return Backend.Reply.fail("O00002");
        JsonObject c = new JsonObject();
        c.addProperty("Name", name);
        c.addProperty("Status", "0");
        station.getAsJsonArray("customers").add(c);
        return Backend.Reply.ok("");
    }

    private Backend.Reply customerStatus(Call call, JsonObject station, String status) {
        JsonObject c = byKey(station.getAsJsonArray("customers"), "Name", call.param("Name", "").trim());
        if (c == null) return Backend.Reply.fail("V00002");
        c.addProperty("Status", status);
        return Backend.Reply.ok("");
    }

    /** A number is on one list at most, so a delete by number alone finds it. */
    private Backend.Reply addNumber(Call call, JsonObject station) {
        String phone = call.param("PhoneNumber", "").trim();
        String category = call.param("Category", "").trim();
        if (phone.isEmpty() || !("0".equals(category) || "1".equals(category))) return Backend.Reply.fail("V00002");
        if (byKey(station.getAsJsonArray("numbers"), "PhoneNumber", phone) != null) return Backend.Reply.fail("O00002");
        JsonObject n = new JsonObject();
        n.addProperty("PhoneNumber", phone);
        n.addProperty("Category", category);
        station.getAsJsonArray("numbers").add(n);
        return Backend.Reply.ok("");
    }

    private Backend.Reply deleteNumber(Call call, JsonObject station) {
        JsonObject n = byKey(station.getAsJsonArray("numbers"), "PhoneNumber", call.param("PhoneNumber", "").trim());
        if (n == null) return Backend.Reply.fail("V00002");
        station.getAsJsonArray("numbers").remove(n);
        return Backend.Reply.ok("");
    }

    // ---- parcel records ----

    /** Whether a parcel belongs to a list: diandan checked in, qiandan signed, wenti refused/returned/redirected, zhiliu stranded. */
    static String listTime(JsonObject parcel, String list) {
        String kind = str(parcel, "Kind");
        switch (list) {
            case "diandan": return str(parcel, "In");
            case "qiandan": return "1".equals(kind) ? str(parcel, "Signed") : "";
            case "wenti": return "2".equals(kind) || "3".equals(kind) || "4".equals(kind) ? str(parcel, "In") : "";
            default: return "5".equals(kind) ? str(parcel, "In") : "";
        }
    }

    static boolean inRange(String time, long from, long to) {
        return !time.isEmpty() && Long.parseLong(time) >= from && Long.parseLong(time) < to;
    }

    JsonArray parcelRows(JsonObject station, String list, String start, String end, String code) throws ParseException {
        long from = dayStart(start);
        long to = dayStart(end) + 86400;
        JsonArray rows = new JsonArray();
        for (JsonElement e : station.getAsJsonArray("parcels")) {
            JsonObject p = e.getAsJsonObject();
            if (!inRange(listTime(p, list), from, to) || !("All".equals(code) || str(p, "ExpressCode").equals(code))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("expressno", str(p, "ExpressNo"));
            row.addProperty("expresscode", str(p, "ExpressCode"));
            row.addProperty("signinguser", str(p, "SigningUser"));
            row.addProperty("signingkind", str(p, "Kind"));
            row.addProperty("diandantime", str(p, "In"));
            row.addProperty("signingtime", str(p, "Signed").isEmpty() ? "0" : str(p, "Signed"));
            row.addProperty("expressname", companyName(str(p, "ExpressCode")));
            rows.add(row);
        }
        return rows;
    }

    private Backend.Reply parcels(Call call, JsonObject station, String list) throws ParseException {
        return Backend.Reply.ok(parcelRows(station, list, call.param("StartTime", ""), call.param("EndTime", ""),
                call.param("ExpressCode", "All").trim()));
    }

    JsonArray sentRows(JsonObject station, String start, String end, String code) throws ParseException {
        long from = dayStart(start);
        long to = dayStart(end) + 86400;
        JsonArray rows = new JsonArray();
        for (JsonElement e : station.getAsJsonArray("sent")) {
            JsonObject p = e.getAsJsonObject();
            if (!inRange(str(p, "At"), from, to) || !("All".equals(code) || str(p, "ExpressCode").equals(code))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("expressno", str(p, "ExpressNo"));
            row.addProperty("jijianuser", str(p, "Sender"));
            row.addProperty("jijiantime", str(p, "At"));
            row.addProperty("weight", str(p, "Weight"));
            row.addProperty("money", str(p, "Money"));
            row.addProperty("expressname", companyName(str(p, "ExpressCode")));
            rows.add(row);
        }
        return rows;
    }

    private Backend.Reply sentParcels(Call call, JsonObject station) throws ParseException {
        return Backend.Reply.ok(sentRows(station, call.param("StartTime", ""), call.param("EndTime", ""),
                call.param("ExpressCode", "All").trim()));
    }

    // ---- staff and attendance ----

    private Backend.Reply employees(Call call, JsonObject station) throws ParseException {
        String workType = call.param("WorkType", "").trim();
        JsonArray rows = new JsonArray();
        for (JsonElement e : active(station)) {
            JsonObject emp = e.getAsJsonObject();
            if (!str(emp, "WorkType").equals(workType)) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Phone", "Sex", "WorkType", "Remarks", "Age"}) {
                row.addProperty(key, str(emp, key));
            }
            row.addProperty("HireDate", str(emp, "HireDate").isEmpty() ? "" : String.valueOf(dayStart(str(emp, "HireDate"))));
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    /** Adds an employee (no Id) or changes one; a phone number already used by another employee is A00102. */
    private Backend.Reply editEmployee(Call call, JsonObject station) {
        String id = call.param("Id", "").trim();
        String phone = call.param("Phone", "").trim();
        JsonObject same = byKey(active(station), "Phone", phone);
        if (same != null && !str(same, "Id").equals(id)) return Backend.Reply.fail("A00102");
        JsonObject emp;
        if (id.isEmpty()) {
            emp = new JsonObject();
            int next = station.get("nextEmployeeId").getAsInt();
            station.addProperty("nextEmployeeId", next + 1);
            emp.addProperty("Id", String.valueOf(next));
            station.getAsJsonArray("employees").add(emp);
        } else {
            emp = byKey(active(station), "Id", id);
            if (emp == null) return Backend.Reply.fail("V00002");
        }
        String workType = call.param("WorkType", "").trim();
        emp.addProperty("Name", call.param("Name", "").trim());
        emp.addProperty("Phone", phone);
        emp.addProperty("Sex", call.param("Sex", "").trim());
        emp.addProperty("WorkType", workType);
        emp.addProperty("Remarks", call.param("Remarks", ""));
        emp.addProperty("Age", "0".equals(workType) ? call.param("Age", "").trim() : "");
        emp.addProperty("HireDate", "0".equals(workType) ? call.param("HireDate", "").trim() : "");
        return Backend.Reply.ok("");
    }

    /** The employee of one of the user's stations with this key ("Id" or "Phone"), or null. */
    private JsonObject employeeOf(JsonObject user, String key, String value) {
        for (JsonElement s : stationsOf(user)) {
            JsonObject station = station(backend, str(s.getAsJsonObject(), "Account"));
            JsonObject emp = station == null ? null : byKey(active(station), key, value);
            if (emp != null) return emp;
        }
        return null;
    }

    private Backend.Reply employeeLeave(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject emp = employeeOf(user, "Id", call.param("EmployeeId", "").trim());
        if (emp == null) return Backend.Reply.fail("V00002");
        emp.addProperty("Left", day(System.currentTimeMillis()));
        return Backend.Reply.ok("");
    }

    /** Hours as a number reads: 8.0 is "8", 2.5 stays "2.5". */
    private static String hoursText(double hours) {
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    private static JsonObject hoursOf(JsonObject station, String phone, String date) {
        for (JsonElement e : station.getAsJsonArray("hours")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "EmployeeId").equals(phone) && str(h, "Date").equals(date)) return h;
        }
        return null;
    }

    /** Today's hours of each employee of the type; the employee key is the phone number. */
    private Backend.Reply workHours(Call call, JsonObject station) {
        String workType = call.param("WorkType", "").trim();
        String today = day(System.currentTimeMillis());
        JsonArray rows = new JsonArray();
        for (JsonElement e : active(station)) {
            JsonObject emp = e.getAsJsonObject();
            if (!str(emp, "WorkType").equals(workType)) continue;
            JsonObject h = hoursOf(station, str(emp, "Phone"), today);
            JsonObject row = new JsonObject();
            row.addProperty("Name", str(emp, "Name"));
            row.addProperty("EmployeeId", str(emp, "Phone"));
            row.addProperty("Sex", str(emp, "Sex"));
            row.addProperty("Hours", h == null ? "0" : str(h, "Hours"));
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    /** PartData: [{employeeId (phone), hours}] sets today's hours; no station is sent, the user's own are searched. */
    private Backend.Reply editPartTime(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        String today = day(System.currentTimeMillis());
        for (JsonElement e : JsonParser.parseString(call.param("PartData", "[]")).getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            String phone = str(entry, "employeeId");
            double hours = Double.parseDouble(str(entry, "hours").replace(',', '.'));
            if (employeeOf(user, "Phone", phone) == null || hours < 0 || hours > 12) return Backend.Reply.fail("V00002");
            for (JsonElement s : stationsOf(user)) {
                JsonObject station = station(backend, str(s.getAsJsonObject(), "Account"));
                if (station == null || byKey(active(station), "Phone", phone) == null) continue;
                JsonObject h = hoursOf(station, phone, today);
                if (h == null) {
                    h = new JsonObject();
                    h.addProperty("EmployeeId", phone);
                    h.addProperty("Date", today);
                    station.getAsJsonArray("hours").add(h);
                }
                h.addProperty("Hours", hoursText(hours));
            }
        }
        return Backend.Reply.ok("");
    }

    // ---- indices ----

    /** Pieces delivered (checked in), pieces sent, income (sent fees plus the delivery fee per parcel) in [from, to). */
    private double[] figures(JsonObject station, long from, long to) {
        double pai = 0;
        double lan = 0;
        double income = 0;
        for (JsonElement e : station.getAsJsonArray("parcels")) {
            if (inRange(str(e.getAsJsonObject(), "In"), from, to)) pai++;
        }
        for (JsonElement e : station.getAsJsonArray("sent")) {
            if (inRange(str(e.getAsJsonObject(), "At"), from, to)) {
                lan++;
                income += Double.parseDouble(str(e.getAsJsonObject(), "Money"));
            }
        }
        income += pai * station.get("PaiFee").getAsDouble();
        return new double[]{pai, lan, income};
    }

    /** The index of a period, per staff member, in whole numbers; 综合 is the mean of the other three. */
    private long index(JsonObject station, String kind, long from, long to) {
        double[] f = figures(station, from, to);
        double staff = Math.max(1, active(station).size());
        switch (kind) {
            case "paijian": return Math.round(f[0] / staff);
            case "lanjian": return Math.round(f[1] / staff);
            case "shouru": return Math.round(f[2] / staff);
            default: return Math.round((f[0] + f[1] + f[2]) / staff / 3);
        }
    }

    private JsonObject point(JsonObject station, String kind, Calendar start, Calendar end) {
        JsonObject p = new JsonObject();
        p.addProperty("Time", day(start.getTimeInMillis()));
        p.addProperty("Index", String.valueOf(index(station, kind, start.getTimeInMillis() / 1000, end.getTimeInMillis() / 1000)));
        return p;
    }

    /** The last 7 days, the last 6 weeks (from Monday) and the last 12 months (from the 1st), oldest first. */
    private Backend.Reply exponent(JsonObject station, String kind) {
        JsonObject result = new JsonObject();
        JsonArray days = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            Calendar start = today();
            start.add(Calendar.DAY_OF_MONTH, -i);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 1);
            days.add(point(station, kind, start, end));
        }
        JsonArray weeks = new JsonArray();
        for (int i = 5; i >= 0; i--) {
            Calendar start = today();
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7 * i);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 7);
            weeks.add(point(station, kind, start, end));
        }
        JsonArray months = new JsonArray();
        for (int i = 11; i >= 0; i--) {
            Calendar start = today();
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -i);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
            months.add(point(station, kind, start, end));
        }
        result.add("Day", days);
        result.add("Week", weeks);
        result.add("Month", months);
        return Backend.Reply.ok(result);
    }
}
