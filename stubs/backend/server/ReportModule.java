/*
 * Part of the replacement backend (see Backend): a station's reports (Finance/*). Every figure is counted
 * from the station's own records kept by the station module (stubs/data/server/station.json): "parcels"
 * (delivered parcels: In time, ExpressCode, optional DaoFu / DaiFu amounts) and "sent" (picked-up parcels:
 * At time, ExpressCode, Weight in kg, Money, PayWay, Address, HuiKuanStatus "0" pending / "1" remitted).
 * This module keeps the transfer fee per picked-up parcel of each company and the month reports' check
 * values (stubs/data/server/report.json; its "_doc" describes them).
 */
package server;

import static server.StationModule.inRange;
import static server.CommonModule.str;
import static server.CommonModule.sees;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportModule implements Backend.Module {
    private static final Pattern CHINESE_DATE = Pattern.compile("(\\d{4})年(\\d{1,2})月(\\d{1,2})日");

    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("report");
        // seed reports name their month as months ago and their dates as days ago
        for (JsonElement e : store.getAsJsonArray("monthReports")) {
            JsonObject report = e.getAsJsonObject();
            if (report.has("MonthsAgo")) {
                report.addProperty("Month", YearMonth.now().minusMonths(report.remove("MonthsAgo").getAsLong()).toString());
            }
            for (String key : new String[]{"ReceivableTime", "PaidTime"}) {
                if (report.has(key + "DaysAgo")) {
                    report.addProperty(key, LocalDate.now().minusDays(report.remove(key + "DaysAgo").getAsLong()).toString());
                }
            }
        }
        backend.route("Finance/DayReportForm", StationModule.at(backend, this::dayReport));
        backend.route("Finance/JiJianHuiKuanStatus", StationModule.at(backend, this::pendingRemittances));
        backend.route("Finance/UpdateJiJianHuiKuanStatus", this::remit);
        backend.route("Finance/JiJianMonthReportForm", StationModule.at(backend, this::pickupMonthReport));
        backend.route("Finance/UpdateJiJianMonthReportForm", this::updatePickupMonthReport);
        backend.route("Finance/PaiJianMonthReportForm", StationModule.at(backend, this::deliveryMonthReport));
        backend.route("Finance/UpdatePaiJianMonthReportForm", this::updateDeliveryMonthReport);
    }

    // ---- helpers ----

    private static double num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static long epochSeconds(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private JsonArray stations() {
        return backend.data.get("station").getAsJsonArray("stations");
    }

    private String companyName(String code) {
        for (JsonElement c : backend.data.get("station").getAsJsonArray("companies")) {
            if (str(c.getAsJsonObject(), "Code").equals(code)) return str(c.getAsJsonObject(), "Name");
        }
        return code;
    }


    /** The station's records of a list ("parcels" by In, "sent" by At) in [from, to) of a company ("All" = every one). */
    private static JsonArray records(JsonObject station, String list, long from, long to, String code) {
        String timeKey = "parcels".equals(list) ? "In" : "At";
        JsonArray rows = new JsonArray();
        for (JsonElement e : station.getAsJsonArray(list)) {
            JsonObject r = e.getAsJsonObject();
            if (inRange(str(r, timeKey), from, to) && ("All".equals(code) || str(r, "ExpressCode").equals(code))) rows.add(r);
        }
        return rows;
    }

    private static double sum(JsonArray rows, String key) {
        double total = 0;
        for (JsonElement e : rows) total += num(e.getAsJsonObject(), key);
        return total;
    }

    private static int staff(JsonObject station) {
        int n = 0;
        for (JsonElement e : station.getAsJsonArray("employees")) {
            if (!e.getAsJsonObject().has("Left")) n++;
        }
        return Math.max(1, n);
    }

    // ---- day report ----

    /** Time is the app's "yyyy年MM月dd日  E": the day's counts and fees, and its indices per staff member as the index screens count them. */
    private Backend.Reply dayReport(Call call, JsonObject station) {
        Matcher m = CHINESE_DATE.matcher(call.param("Time", ""));
        if (!m.find()) return Backend.Reply.fail("V00002");
        LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        long from = epochSeconds(day);
        long to = epochSeconds(day.plusDays(1));
        JsonArray delivered = records(station, "parcels", from, to, "All");
        JsonArray picked = records(station, "sent", from, to, "All");
        double paiFee = delivered.size() * station.get("PaiFee").getAsDouble();
        double[] byWay = new double[5];
        for (JsonElement e : picked) {
            String way = str(e.getAsJsonObject(), "PayWay");
            if (way.matches("[0-4]")) byWay[Integer.parseInt(way)] += num(e.getAsJsonObject(), "Money");
        }
        double income = sum(picked, "Money") + paiFee;
        double staff = staff(station);
        JsonObject result = new JsonObject();
        result.addProperty("PaiJianNum", String.valueOf(delivered.size()));
        result.addProperty("PaiJianFee", money(paiFee));
        result.addProperty("DaoFuFee", money(sum(delivered, "DaoFu")));
        result.addProperty("DaiFuFee", money(sum(delivered, "DaiFu")));
        result.addProperty("JiJianNum", String.valueOf(picked.size()));
        result.addProperty("JiJianWx", money(byWay[3]));
        result.addProperty("JiJianAliPay", money(byWay[4]));
        result.addProperty("JiJianXianJin", money(byWay[0]));
        result.addProperty("PaiJianExpenses", String.valueOf(Math.round(delivered.size() / staff)));
        result.addProperty("JiJianExpenses", String.valueOf(Math.round(picked.size() / staff)));
        result.addProperty("ShouRuExpenses", String.valueOf(Math.round(income / staff)));
        result.addProperty("ZongHeExpenses", String.valueOf(Math.round((delivered.size() + picked.size() + income) / staff / 3)));
        return Backend.Reply.ok(result);
    }

    // ---- pickup remittance ----

    /** The day's picked-up parcels of a company whose fee is not yet remitted. */
    private Backend.Reply pendingRemittances(Call call, JsonObject station) {
        LocalDate day;
        try {
            day = LocalDate.parse(call.param("Time", "").trim());
        } catch (RuntimeException e) {
            return Backend.Reply.fail("V00002");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : records(station, "sent", epochSeconds(day), epochSeconds(day.plusDays(1)),
                call.param("ExpressCompany", "All").trim())) {
            JsonObject p = e.getAsJsonObject();
            if (!"0".equals(str(p, "HuiKuanStatus"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("Id", str(p, "ExpressNo"));
            row.addProperty("TrackNo", str(p, "ExpressNo"));
            row.addProperty("Weight", String.valueOf(Math.round(num(p, "Weight") * 1000)));
            row.addProperty("ExpressCompany", companyName(str(p, "ExpressCode")));
            row.addProperty("PayWay", str(p, "PayWay"));
            row.addProperty("OperatorTime", str(p, "At"));
            row.addProperty("PayFee", str(p, "Money"));
            row.addProperty("Address", str(p, "Address"));
            row.addProperty("HuiKuanStatus", str(p, "HuiKuanStatus"));
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    /** Data: [{id, ...}] of the user's stations' picked-up parcels; each becomes remitted. An unknown id changes nothing (V00002). */
    private Backend.Reply remit(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonArray found = new JsonArray();
        for (JsonElement e : JsonParser.parseString(call.param("Data", "[]")).getAsJsonArray()) {
            JsonObject parcel = null;
            for (JsonElement s : stations()) {
                if (!sees(user, str(s.getAsJsonObject(), "Account"))) continue;
                for (JsonElement p : s.getAsJsonObject().getAsJsonArray("sent")) {
                    if (str(p.getAsJsonObject(), "ExpressNo").equals(str(e.getAsJsonObject(), "id"))) parcel = p.getAsJsonObject();
                }
            }
            if (parcel == null) return Backend.Reply.fail("V00002");
            found.add(parcel);
        }
        for (JsonElement p : found) p.getAsJsonObject().addProperty("HuiKuanStatus", "1");
        return Backend.Reply.ok("");
    }

    // ---- month reports ----

    private static YearMonth month(Call call) {
        return YearMonth.from(LocalDate.parse(call.param("Time", "").trim()));
    }

    private JsonObject reportById(String id) {
        for (JsonElement e : store.getAsJsonArray("monthReports")) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stored reports of a station, kind and month; of one company, or of all when code is "All". */
    private JsonArray reports(JsonObject station, String kind, YearMonth month, String code) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("monthReports")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "Station").equals(str(station, "Account")) && str(r, "Kind").equals(kind)
                    && str(r, "Month").equals(month.toString())
                    && ("All".equals(code) || str(r, "ExpressCompany").equals(code))) out.add(r);
        }
        return out;
    }

    /** The report of one company's month: the stored one, or a new empty one when the month has records. */
    private JsonObject report(JsonObject station, String kind, YearMonth month, String code, int recordCount) {
        JsonArray found = reports(station, kind, month, code);
        if (found.size() > 0) return found.get(0).getAsJsonObject();
        if (recordCount == 0) return null;
        JsonObject r = new JsonObject();
        int id = store.get("nextReportId").getAsInt();
        store.addProperty("nextReportId", id + 1);
        r.addProperty("Id", String.valueOf(id));
        r.addProperty("Station", str(station, "Account"));
        r.addProperty("Kind", kind);
        r.addProperty("ExpressCompany", code);
        r.addProperty("Month", month.toString());
        store.getAsJsonArray("monthReports").add(r);
        return r;
    }

    /** A check value: the company report's own, or for all companies the sum of those entered ("" when none). */
    private static String check(JsonArray reports, String key) {
        if (reports.size() == 1) return str(reports.get(0).getAsJsonObject(), key);
        double total = 0;
        boolean any = false;
        for (JsonElement e : reports) {
            if (str(e.getAsJsonObject(), key).isEmpty()) continue;
            total += num(e.getAsJsonObject(), key);
            any = true;
        }
        if (!any) return "";
        return total == Math.rint(total) ? String.valueOf((long) total) : money(total);
    }

    private static long[] monthRange(YearMonth month) {
        return new long[]{epochSeconds(month.atDay(1)), epochSeconds(month.plusMonths(1).atDay(1))};
    }

    /** Picked-up parcels of the month: count, transfer fee, whether all fees are remitted and how much is. */
    private Backend.Reply pickupMonthReport(Call call, JsonObject station) {
        YearMonth month = month(call);
        String code = call.param("ExpressCompany", "All").trim();
        long[] range = monthRange(month);
        JsonArray picked = records(station, "sent", range[0], range[1], code);
        double transfer = 0;
        double remitted = 0;
        int remittedCount = 0;
        JsonObject fees = store.getAsJsonObject("transferFees");
        for (JsonElement e : picked) {
            JsonObject p = e.getAsJsonObject();
            transfer += fees.has(str(p, "ExpressCode")) ? fees.get(str(p, "ExpressCode")).getAsDouble() : 0;
            if ("1".equals(str(p, "HuiKuanStatus"))) {
                remitted += num(p, "Money");
                remittedCount++;
            }
        }
        JsonObject single = "All".equals(code) ? null : report(station, "JiJian", month, code, picked.size());
        JsonArray reports = "All".equals(code) ? reports(station, "JiJian", month, "All") : new JsonArray();
        if (single != null) reports.add(single);
        boolean transferPaid = reports.size() > 0;
        for (JsonElement e : reports) transferPaid &= "1".equals(str(e.getAsJsonObject(), "IsTransferFeePaid"));
        JsonObject result = new JsonObject();
        result.addProperty("JiJianNum", String.valueOf(picked.size()));
        result.addProperty("ZhongZhuanfee", money(transfer));
        result.addProperty("JiJianAmountCheck", check(reports, "JiJianAmountCheck"));
        result.addProperty("ZhongZhuanFeeCheck", check(reports, "ZhongZhuanFeeCheck"));
        result.addProperty("IsTransferFeePaid", transferPaid ? "1" : "0");
        result.addProperty("CashBack", picked.size() > 0 && remittedCount == picked.size() ? "1" : "0");
        result.addProperty("BackFee", money(remitted));
        result.addProperty("Remarks", single == null ? "" : str(single, "Remarks"));
        result.addProperty("DataId", single == null ? "" : str(single, "Id"));
        return Backend.Reply.ok(result);
    }

    /** Delivered parcels of the month: count, delivery fee, cash on delivery and collected amounts, with the checks entered. */
    private Backend.Reply deliveryMonthReport(Call call, JsonObject station) {
        YearMonth month = month(call);
        String code = call.param("ExpressCompany", "All").trim();
        long[] range = monthRange(month);
        JsonArray delivered = records(station, "parcels", range[0], range[1], code);
        JsonObject single = "All".equals(code) ? null : report(station, "PaiJian", month, code, delivered.size());
        JsonArray reports = "All".equals(code) ? reports(station, "PaiJian", month, "All") : new JsonArray();
        if (single != null) reports.add(single);
        JsonObject result = new JsonObject();
        result.addProperty("PaiJianNum", String.valueOf(delivered.size()));
        result.addProperty("PaiJianFee", money(delivered.size() * station.get("PaiFee").getAsDouble()));
        result.addProperty("DaoFuFee", money(sum(delivered, "DaoFu")));
        result.addProperty("DaiFuFee", money(sum(delivered, "DaiFu")));
        result.addProperty("PaiJianNumCheck", check(reports, "PaiJianNumCheck"));
        result.addProperty("PaiJianFeeCheck", check(reports, "PaiJianFeeCheck"));
        result.addProperty("PaidFee", check(reports, "PaidFee"));
        result.addProperty("TransferFeeChargePaiFee", check(reports, "TransferFeeChargePaiFee"));
        for (String key : new String[]{"ReceivableTime", "PaidTime"}) {
            String date = single == null ? "" : str(single, key);
            result.addProperty(key, date.isEmpty() ? "" : String.valueOf(epochSeconds(LocalDate.parse(date))));
        }
        result.addProperty("Remarks", single == null ? "" : str(single, "Remarks"));
        result.addProperty("DataId", single == null ? "" : str(single, "Id"));
        return Backend.Reply.ok(result);
    }

    /** The report the call's Id names, of the kind and of one of the user's stations; null when there is none. */
    private JsonObject editable(Call call, JsonObject user, String kind) {
        JsonObject report = reportById(call.param("Id", "").trim());
        return report != null && str(report, "Kind").equals(kind) && sees(user, str(report, "Station")) ? report : null;
    }

    private static boolean isNumber(String text) {
        return text.matches("\\d+(\\.\\d{1,2})?");
    }

    /** Id, JiJianNum (the count checked), ZhongZhuanFee (the transfer fee checked), Remarks. */
    private Backend.Reply updatePickupMonthReport(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject report = editable(call, user, "JiJian");
        String count = call.param("JiJianNum", "").trim();
        String fee = call.param("ZhongZhuanFee", "").trim();
        if (report == null || !count.matches("\\d+") || !isNumber(fee)) return Backend.Reply.fail("V00002");
        report.addProperty("JiJianAmountCheck", count);
        report.addProperty("ZhongZhuanFeeCheck", fee);
        report.addProperty("Remarks", call.param("Remarks", ""));
        return Backend.Reply.ok("");
    }

    /** Id, PaiJianNum, PaiJianPrice (the checks), ReceivableTime and PaidTime (yyyy-MM-dd), PaidFee, TransferFeeChargePaiFee, Remarks. */
    private Backend.Reply updateDeliveryMonthReport(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject report = editable(call, user, "PaiJian");
        String count = call.param("PaiJianNum", "").trim();
        String[] amounts = {call.param("PaiJianPrice", "").trim(), call.param("PaidFee", "").trim(),
                call.param("TransferFeeChargePaiFee", "").trim()};
        String[] dates = {call.param("ReceivableTime", "").trim(), call.param("PaidTime", "").trim()};
        if (report == null || !count.matches("\\d+")) return Backend.Reply.fail("V00002");
        for (String amount : amounts) {
            if (!isNumber(amount)) return Backend.Reply.fail("V00002");
        }
        try {
            for (String date : dates) LocalDate.parse(date);
        } catch (RuntimeException e) {
            return Backend.Reply.fail("V00002");
        }
        report.addProperty("PaiJianNumCheck", count);
        report.addProperty("PaiJianFeeCheck", amounts[0]);
        report.addProperty("PaidFee", amounts[1]);
        report.addProperty("TransferFeeChargePaiFee", amounts[2]);
        report.addProperty("ReceivableTime", dates[0]);
        report.addProperty("PaidTime", dates[1]);
        report.addProperty("Remarks", call.param("Remarks", ""));
        return Backend.Reply.ok("");
    }
}
