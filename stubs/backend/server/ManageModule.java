/*
 * Part of the replacement backend (see Backend): the manager's and the company's figures over the
 * stations a user may see (the user's Stations in common.json). Each station's figures are summed from
 * the parcel records the station module keeps for it (station.json: parcels checked in = 派件, sent
 * parcels = 揽件 with their fees) and, for the time before those, from the daily tallies of
 * stubs/data/server/manage.json; income is the 揽件 fees plus the station's fee per delivered parcel. Serves the week list (DateUtil), the
 * area rankings (AreaExponent/*: per person, as the station's own indices) and the day / month / year
 * series (DataStatistic/*, CompanyDataStatistic/*: epoch-second times, whole numbers, oldest first).
 */
package server;

import static server.CommonModule.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManageModule implements Backend.Module {
    /** Days, months and years in the statistics series. */
    private static final int DAYS = 7;
    private static final int MONTHS = 12;
    private static final int YEARS = 3;

    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("manage");
        // tallies: days ago -> the start of that day in epoch seconds
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("tallies").entrySet()) {
            for (JsonElement t : e.getValue().getAsJsonArray()) {
                JsonArray tally = t.getAsJsonArray();
                Calendar day = StationModule.today();
                day.add(Calendar.DAY_OF_MONTH, -tally.get(0).getAsInt());
                tally.set(0, new JsonPrimitive(day.getTimeInMillis() / 1000));
            }
        }
        backend.route("DateUtil", call -> weeks());
        backend.route("AreaExponent/PaiJian", call -> rank(call, "paijian"));
        backend.route("AreaExponent/LanJian", call -> rank(call, "lanjian"));
        backend.route("AreaExponent/ShouRu", call -> rank(call, "shouru"));
        backend.route("AreaExponent/ZongHe", call -> rank(call, "zonghe"));
        backend.route("AreaExponent/Average", this::average);
        backend.route("DataStatistic/ReceivePiecesDetail", call -> statistic(call, PAI, "QTY"));
        backend.route("DataStatistic/SendingPiecesDetail", call -> statistic(call, LAN, "QTY"));
        backend.route("DataStatistic/IncomeDetail", call -> statistic(call, INCOME, "Money"));
        backend.route("CompanyDataStatistic/ReceivePiecesDetail", call -> companyStatistic(call, PAI, "QTY"));
        backend.route("CompanyDataStatistic/SendingPiecesDetail", call -> companyStatistic(call, LAN, "QTY"));
        backend.route("CompanyDataStatistic/IncomeDetail", call -> companyStatistic(call, INCOME, "Money"));
    }

    private static final int PAI = 0;
    private static final int LAN = 1;
    private static final int INCOME = 2;

    // ---- helpers ----

    private static long seconds(Calendar c) {
        return c.getTimeInMillis() / 1000;
    }

    /** The station as the station module keeps it, or null. */
    private JsonObject kept(String account) {
        JsonObject data = backend.data.get("station");
        if (data == null) return null;
        for (JsonElement s : data.getAsJsonArray("stations")) {
            if (str(s.getAsJsonObject(), "Account").equals(account)) return s.getAsJsonObject();
        }
        return null;
    }

    /** The stations the user may see, as common.json lists them (Account, Name, Province, City, CityName...). */
    private List<JsonObject> stationsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement a : user.getAsJsonArray("Stations")) {
            String account = a.isJsonObject() ? str(a.getAsJsonObject(), "Account") : a.getAsString();
            JsonObject station = CommonModule.stationByAccount(backend, account);
            if (station != null) out.add(station);
        }
        return out;
    }

    /** People on duty (staff who haven't left), the fee per delivered parcel or the smart boxes of a station the station module keeps; 0 otherwise. */
    private double setting(String account, String key) {
        JsonObject kept = kept(account);
        if (kept == null) return 0;
        if (!"Staff".equals(key)) return kept.get(key).getAsDouble();
        int staff = 0;
        for (JsonElement e : kept.getAsJsonArray("employees")) {
            if (!e.getAsJsonObject().has("Left")) staff++;
        }
        return staff;
    }

    private static boolean in(String time, long from, long to) {
        return !time.isEmpty() && Long.parseLong(time) >= from && Long.parseLong(time) < to;
    }

    /** 派件, 揽件 and income of a station in [from, to) (epoch seconds), for one express code or "All". */
    private double[] figures(String account, long from, long to, String code) {
        double pai = 0;
        double lan = 0;
        double fees = 0;
        boolean all = "All".equals(code);
        JsonObject kept = kept(account);
        if (kept != null) {
            for (JsonElement e : kept.getAsJsonArray("parcels")) {
                JsonObject p = e.getAsJsonObject();
                if (in(str(p, "In"), from, to) && (all || str(p, "ExpressCode").equals(code))) pai++;
            }
            for (JsonElement e : kept.getAsJsonArray("sent")) {
                JsonObject p = e.getAsJsonObject();
                if (in(str(p, "At"), from, to) && (all || str(p, "ExpressCode").equals(code))) {
                    lan++;
                    fees += Double.parseDouble(str(p, "Money"));
                }
            }
        }
        JsonArray tallies = store.getAsJsonObject("tallies").getAsJsonArray(account);
        if (tallies != null) {
            for (JsonElement t : tallies) {
                JsonArray tally = t.getAsJsonArray();
                long day = tally.get(0).getAsLong();
                if (day < from || day >= to || !(all || tally.get(1).getAsString().equals(code))) continue;
                pai += tally.get(2).getAsDouble();
                lan += tally.get(3).getAsDouble();
                fees += tally.get(4).getAsDouble();
            }
        }
        return new double[]{pai, lan, fees + pai * setting(account, "PaiFee")};
    }

    /** The station's index of a period: per person on duty, a whole number; 综合 is the mean of the other three. */
    private long index(String account, String kind, long from, long to) {
        double[] f = figures(account, from, to, "All");
        double staff = Math.max(1, setting(account, "Staff"));
        switch (kind) {
            case "paijian": return Math.round(f[PAI] / staff);
            case "lanjian": return Math.round(f[LAN] / staff);
            case "shouru": return Math.round(f[INCOME] / staff);
            default: return Math.round((f[PAI] + f[LAN] + f[INCOME]) / staff / 3);
        }
    }

    /**
     * The period the app asks for: Date is "yyyy-MM-dd" (a day or a week's first day) or "yyyy-MM";
     * TimeType "0" a day, "1" the 7 days from Date, "2" the month of Date. The app may send either
     * date form with any TimeType. Returns {from, to} in epoch seconds, or null if Date can't be read.
     */
    private static long[] period(String timeType, String date) {
        Calendar start = StationModule.today();
        try {
            String text = date.trim();
            start.setTime(new SimpleDateFormat(text.length() > 7 ? "yyyy-MM-dd" : "yyyy-MM").parse(text));
        } catch (ParseException e) {
            return null;
        }
        Calendar end = (Calendar) start.clone();
        if ("2".equals(timeType)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
        } else {
            end.add(Calendar.DAY_OF_MONTH, "1".equals(timeType) ? 7 : 1);
        }
        return new long[]{seconds(start), seconds(end)};
    }

    private static boolean matches(String filter, String value) {
        return filter == null || "All".equals(filter.trim()) || filter.trim().equals(value);
    }

    private static JsonObject row(String key, Object value, String otherKey, String other) {
        JsonObject row = new JsonObject();
        row.addProperty(key, String.valueOf(value));
        row.addProperty(otherKey, other);
        return row;
    }

    // ---- weeks ----

    /** Plain JSON (no envelope): the Monday-first weeks from the first week of last year to this week. */
    private Backend.Reply weeks() {
        Calendar week = StationModule.today();
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.setMinimalDaysInFirstWeek(4);
        week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar first = (Calendar) week.clone();
        first.setWeekDate(week.getWeekYear() - 1, 1, Calendar.MONDAY);
        JsonArray out = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (Calendar c = first; !c.after(week); c.add(Calendar.DAY_OF_MONTH, 7)) {
            JsonObject w = new JsonObject();
            w.addProperty("Week", String.valueOf(c.get(Calendar.WEEK_OF_YEAR)));
            w.addProperty("Year", String.valueOf(c.getWeekYear()));
            w.addProperty("Date", format.format(c.getTime()));
            out.add(w);
        }
        return Backend.Reply.bytes("application/json; charset=utf-8",
                Backend.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---- area indices ----

    /** The user's stations in the area (and of the station type), ranked by the index, highest first. */
    private Backend.Reply rank(Call call, String kind) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        long[] period = period(call.param("TimeType", "0").trim(), call.param("Date", ""));
        if (period == null) return Backend.Reply.fail("V00002");
        String type = call.param("StationTpye", "0").trim();
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject station : stationsOf(user)) {
            if (!matches(call.param("ProvinceId"), str(station, "Province")) || !matches(call.param("CityId"), str(station, "City"))) continue;
            boolean box = setting(str(station, "Account"), "SmartBoxQty") > 0;
            if ("1".equals(type) && !box || "2".equals(type) && box) continue;
            JsonObject row = new JsonObject();
            row.addProperty("StationAccount", str(station, "Account"));
            row.addProperty("Name", str(station, "Name"));
            row.addProperty("Index", String.valueOf(index(str(station, "Account"), kind, period[0], period[1])));
            ranked.add(row);
        }
        ranked.sort((a, b) -> Long.compare(b.get("Index").getAsLong(), a.get("Index").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject row : ranked) out.add(row);
        return Backend.Reply.ok(out);
    }

    /**
     * The mean index of the stations of each area, highest first: each province for ProvinceId "All",
     * else each city of that province (CityId narrows it to one city). ExponentType 0 派件, 1 揽件,
     * 2 收入, 3 综合.
     */
    private Backend.Reply average(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        long[] period = period(call.param("TimeType", "0").trim(), call.param("Date", ""));
        if (period == null) return Backend.Reply.fail("V00002");
        String kind = new String[]{"paijian", "lanjian", "shouru", "zonghe"}[Math.max(0, Math.min(3,
                Integer.parseInt(call.param("ExponentType", "0").trim())))];
        String province = call.param("ProvinceId", "All").trim();
        Map<String, long[]> areas = new LinkedHashMap<>();
        for (JsonObject station : stationsOf(user)) {
            if (!matches(province, str(station, "Province")) || !matches(call.param("CityId"), str(station, "City"))) continue;
            String area = "All".equals(province) ? str(station, "ProvinceName") : str(station, "CityName");
            long[] sum = areas.containsKey(area) ? areas.get(area) : new long[2];
            sum[0] += index(str(station, "Account"), kind, period[0], period[1]);
            sum[1]++;
            areas.put(area, sum);
        }
        List<JsonObject> ranked = new ArrayList<>();
        for (Map.Entry<String, long[]> e : areas.entrySet()) {
            ranked.add(row("Index", Math.round((double) e.getValue()[0] / e.getValue()[1]), "Name", e.getKey()));
        }
        ranked.sort((a, b) -> Long.compare(b.get("Index").getAsLong(), a.get("Index").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject row : ranked) out.add(row);
        return Backend.Reply.ok(out);
    }

    // ---- day / month / year series ----

    /** {Day, Month, Year}: the last days, months and years (this one included), oldest first, summed over the stations. */
    private JsonObject series(List<String> accounts, String code, int figure, String key) {
        JsonObject result = new JsonObject();
        int[][] units = {{Calendar.DAY_OF_MONTH, DAYS}, {Calendar.MONTH, MONTHS}, {Calendar.YEAR, YEARS}};
        String[] names = {"Day", "Month", "Year"};
        for (int u = 0; u < units.length; u++) {
            JsonArray list = new JsonArray();
            for (int i = units[u][1] - 1; i >= 0; i--) {
                Calendar start = StationModule.today();
                if (u > 0) start.set(Calendar.DAY_OF_MONTH, 1);
                if (u > 1) start.set(Calendar.MONTH, Calendar.JANUARY);
                start.add(units[u][0], -i);
                Calendar end = (Calendar) start.clone();
                end.add(units[u][0], 1);
                double sum = 0;
                for (String account : accounts) sum += figures(account, seconds(start), seconds(end), code)[figure];
                list.add(row(key, Math.round(sum), "Time", String.valueOf(seconds(start))));
            }
            result.add(names[u], list);
        }
        return result;
    }

    /** The user's stations in Province / City, or the one StationAccount; ExpressCode is a company Code or "All". */
    private Backend.Reply statistic(Call call, int figure, String key) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        List<String> accounts = new ArrayList<>();
        for (JsonObject station : stationsOf(user)) {
            if (matches(call.param("Province"), str(station, "Province")) && matches(call.param("City"), str(station, "City"))
                    && matches(call.param("StationAccount"), str(station, "Account"))) {
                accounts.add(str(station, "Account"));
            }
        }
        return Backend.Reply.ok(series(accounts, call.param("ExpressCode", "All").trim(), figure, key));
    }

    /** Company-wide: Company is a city name ("全部" = every city), ExpressCode a company name (as the login's Companys lists them). */
    private Backend.Reply companyStatistic(Call call, int figure, String key) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        String city = call.param("Company", "全部").trim();
        String name = call.param("ExpressCode", "").trim();
        String code = "";
        JsonObject data = backend.data.get("station");
        for (JsonElement c : data.getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "Name").equals(name)) code = str(c.getAsJsonObject(), "Code");
        }
        List<String> accounts = new ArrayList<>();
        for (JsonObject station : stationsOf(user)) {
            if ("全部".equals(city) || str(station, "CityName").equals(city)) accounts.add(str(station, "Account"));
        }
        return Backend.Reply.ok(series(accounts, code, figure, key));
    }
}
