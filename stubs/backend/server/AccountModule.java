/*
 * Part of the replacement backend (see Backend): a user's account (Account/Fund, recharges and expenses).
 * The balance is the user's Money in the common data; this module keeps the recharge orders and the
 * expenses (stubs/data/server/account.json; its "_doc" describes them). A recharge only creates an
 * unpaid order: no payment service reaches this server, so the balance stays as it is. The balance
 * before and after each expense is worked out backwards from the balance through the later expenses
 * and paid recharges.
 */
package server;

import static server.CommonModule.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AccountModule implements Backend.Module {
    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("account");
        // seed times are "days-ago HH:mm[:ss]"
        for (String list : new String[]{"orders", "expenses"}) {
            for (JsonElement e : store.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                String[] parts = str(o, "Time").split(" ");
                LocalDateTime at = LocalDate.now().minusDays(Long.parseLong(parts[0])).atTime(LocalTime.parse(parts[1]));
                o.addProperty("Time", String.valueOf(at.atZone(ZoneId.systemDefault()).toEpochSecond()));
            }
        }
        backend.route("Account/Fund", this::fund);
        backend.route("Account/AliPayRecharge", call -> recharge(call, "1"));
        backend.route("Account/WeiXinRecharge", call -> recharge(call, "2"));
        backend.route("Account/RechargeRecord", this::rechargeRecord);
        backend.route("Account/ExpensesRecord", this::expensesRecord);
    }

    /** Yuan as the app's amounts read ("12.50"). */
    private static String money(long cents) {
        return java.math.BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static long cents(String yuan) {
        return new java.math.BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    private static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private Backend.Reply fund(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        return Backend.Reply.ok(money(cents(str(user, "Money"))));
    }

    /** TotalAmount in yuan (more than 0, at most two decimals; else V00105): a new unpaid order, as the pay way's client takes it. */
    private Backend.Reply recharge(Call call, String payType) throws Exception {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        String amount = call.param("TotalAmount", "").trim();
        if (!amount.matches("\\d+(\\.\\d{0,2})?") || cents(amount.endsWith(".") ? amount + "0" : amount) <= 0) {
            return Backend.Reply.fail("V00105");
        }
        long now = System.currentTimeMillis() / 1000;
        int seq = store.get("nextOrder").getAsInt();
        store.addProperty("nextOrder", seq + 1);
        String orderId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", seq);
        String total = money(cents(amount.endsWith(".") ? amount + "0" : amount));
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", orderId);
        order.addProperty("UserId", str(user, "Id"));
        order.addProperty("Money", total);
        order.addProperty("Time", String.valueOf(now));
        order.addProperty("PayType", payType);
        order.addProperty("Tradenum", "0");
        store.getAsJsonArray("orders").add(order);

        if ("1".equals(payType)) {
            // the order string Alipay's client takes: the app id and the order's content as biz_content
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderId);
            biz.addProperty("total_amount", total);
            biz.addProperty("subject", "账户充值");
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            // The order string carries no sign_type or sign, unlike an Alipay app-pay order
            // string, which Alipay's client takes only with the merchant's signature over its
            // other parameters.
            return Backend.Reply.ok("app_id=" + str(store.getAsJsonObject("alipay"), "AppId") + "&biz_content=" + biz
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + now + "&version=1.0");
        }
        // WeChat's pay request, signed as WeChat checks it: MD5 of the sorted key=value pairs and the merchant key
        JsonObject wx = store.getAsJsonObject("weixin");
        Map<String, String> req = new TreeMap<>();
        req.put("appid", str(wx, "AppId"));
        req.put("partnerid", str(wx, "PartnerId"));
        // The prepay id is built here from the order id, unlike WeChat Pay, where prepayid must be
        // the id that WeChat's unified order call returned for the payment.
        req.put("prepayid", "wx" + orderId);
        req.put("package", "Sign=WXPay");
        req.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        req.put("timestamp", String.valueOf(now));
        StringBuilder text = new StringBuilder();
        JsonObject result = new JsonObject();
        for (Map.Entry<String, String> e : req.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            result.addProperty(e.getKey(), e.getValue());
        }
        text.append("key=").append(str(wx, "ApiKey"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        result.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
        return Backend.Reply.ok(result.toString());
    }

    /** [from, to) in epoch seconds of StartTime .. EndTime (yyyy-MM-dd); null when either is not a date. */
    private static long[] range(Call call) {
        try {
            return new long[]{dayStart(LocalDate.parse(call.param("StartTime", "").trim())),
                    dayStart(LocalDate.parse(call.param("EndTime", "").trim()).plusDays(1))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The user's entries of a list, newest first. */
    private List<JsonObject> entries(String list, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "UserId").equals(str(user, "Id"))) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "Time"))).reversed());
        return out;
    }

    private Backend.Reply rechargeRecord(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        long[] range = range(call);
        if (range == null) return Backend.Reply.fail("V00118");
        JsonArray rows = new JsonArray();
        for (JsonObject order : entries("orders", user)) {
            long time = Long.parseLong(str(order, "Time"));
            if (time < range[0] || time >= range[1]) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"OrderId", "Money", "Time", "Tradenum", "PayType"}) {
                row.addProperty(key, str(order, key));
            }
            rows.add(row);
        }
        return Backend.Reply.ok(rows);
    }

    /** One page (PageIndex from 0, PageSize rows) of the expenses in the range, newest first, with the balance before and after in 1/1000 yuan. */
    private Backend.Reply expensesRecord(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        long[] range = range(call);
        if (range == null) return Backend.Reply.fail("V00118");
        int page;
        int size;
        try {
            page = Integer.parseInt(call.param("PageIndex", "").trim());
            size = Integer.parseInt(call.param("PageSize", "").trim());
        } catch (NumberFormatException e) {
            return Backend.Reply.fail("V00002");
        }
        // walk back from the balance through every later change: a paid recharge added its money,
        // a 补款 (type "2") added its amount, every other expense took its amount
        List<JsonObject> changes = new ArrayList<>(entries("expenses", user));
        for (JsonObject order : entries("orders", user)) {
            if (!"0".equals(str(order, "Tradenum"))) changes.add(order);
        }
        changes.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "Time"))).reversed());
        long balance = cents(str(user, "Money"));
        JsonArray rows = new JsonArray();
        for (JsonObject change : changes) {
            boolean recharge = change.has("OrderId");
            long amount = cents(str(change, recharge ? "Money" : "Amount"));
            long before = recharge || "2".equals(str(change, "type")) ? balance - amount : balance + amount;
            long time = Long.parseLong(str(change, "Time"));
            if (!recharge && time >= range[0] && time < range[1]) {
                JsonObject row = new JsonObject();
                row.addProperty("time", String.valueOf(time));
                row.addProperty("beforsend", String.valueOf(before * 10));
                row.addProperty("aftersend", String.valueOf(balance * 10));
                for (String key : new String[]{"boxsize", "operation", "type"}) {
                    row.addProperty(key, str(change, key));
                }
                rows.add(row);
            }
            balance = before;
        }
        JsonArray pageRows = new JsonArray();
        for (int i = page * size; i >= 0 && i < rows.size() && i < (page + 1) * size; i++) {
            pageRows.add(rows.get(i));
        }
        return Backend.Reply.ok(pageRows);
    }
}
