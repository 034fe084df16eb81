/*
 * Part of the replacement backend (see Backend): work orders (WorkOrder/*), one store for both sides.
 * A station opens an order about a product question (State 0 待接单); after-sales processes it (1 已接单)
 * and reports the result (2 待评价), using spare parts whose stock goes down; the station rates it
 * (3 已完成), resubmits it (back to 0) or cancels it while it waits (-1 已关闭). Each step adds to the
 * order's thread, which both sides read and reply to. Data: stubs/data/server/workorder.json (products,
 * questions, support devices, parts, orders); users and stations come from the common data: a user
 * sees the orders of the stations listed in their "Stations", and is on the after-sales side when
 * their menus offer 工单（售后）.
 */
package server;

import static server.CommonModule.str;
import static server.CommonModule.sees;
import static server.CommonModule.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderModule implements Backend.Module {
    private static final String DONE = "操作成功";

    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("workorder");
        // Seed orders give their age in days; they and their threads get real times from now on load.
        for (JsonElement e : store.getAsJsonArray("workOrders")) {
            JsonObject order = e.getAsJsonObject();
            long created = System.currentTimeMillis() - order.remove("DaysAgo").getAsLong() * 86400000L - 3 * 3600000L;
            order.addProperty("CreateTime", time(created));
            JsonArray comments = order.getAsJsonArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                comments.get(i).getAsJsonObject().addProperty("CreateTime", time(created + i * 1800000L));
            }
        }
        backend.route("WorkOrder/GetWorkorderQuestionsType", call -> user(call) == null ? fail() : Backend.Reply.ok(pick(store.getAsJsonArray("products"), "Id", "Name")));
        backend.route("WorkOrder/GetWorkorderQuestionsByTypeId", this::questions);
        backend.route("WorkOrder/GetQuestionsDetailByQuestionId", this::questionDetail);
        backend.route("WorkOrder/GetSupportDevice", call -> user(call) == null ? fail() : Backend.Reply.ok(store.getAsJsonArray("supportDevices")));
        backend.route("WorkOrder/GetPartsList", this::parts);
        backend.route("WorkOrder/GetWorkorderDtBystate", this::orders);
        backend.route("WorkOrder/GetCommentDt", this::comments);
        backend.route("WorkOrder/AddWorkorder", this::addOrder);
        backend.route("WorkOrder/AddUserComment", call -> comment(call, null));
        backend.route("WorkOrder/AddRepairComment", call -> comment(call, 1));
        backend.route("WorkOrder/ProcessWorkOrder", this::process);
        backend.route("WorkOrder/ResultWorkOrder", this::result);
        backend.route("WorkOrder/ConfirmWorkOrder", this::confirm);
        backend.route("WorkOrder/CancelWorkOrder", this::cancel);
        backend.route("WorkOrder/AgainWorkOrder", this::again);
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static Backend.Reply fail() {
        return Backend.Reply.fail("A00003");
    }

    private static Backend.Reply bad() {
        return Backend.Reply.fail("E00002");
    }

    private static String stateView(int state) {
        switch (state) {
            case -1: return "已关闭";
            case 0: return "待接单";
            case 1: return "已接单";
            case 2: return "待评价";
            case 3: return "已完成";
            default: return "未知";
        }
    }

    private static JsonArray pick(JsonArray from, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            JsonObject o = new JsonObject();
            for (String k : keys) o.add(k, e.getAsJsonObject().get(k));
            out.add(o);
        }
        return out;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(Call call) {
        return call.user();
    }

    /** Whether the user's menus offer the after-sales work orders (otherwise they are on the station side). */
    private boolean afterSales(JsonObject user) {
        JsonArray menus = backend.data.get("common").getAsJsonObject("menuSets").getAsJsonArray(str(user, "MenuSet"));
        for (JsonElement g : menus) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("ChildMenus")) {
                if ("工单（售后）".equals(str(c.getAsJsonObject(), "Name"))) return true;
            }
        }
        return false;
    }

    /** The order the call names (WorkOrderId) if the user sees it, else null. */
    private JsonObject order(Call call, JsonObject user) {
        JsonObject order = byId(store.getAsJsonArray("workOrders"), call.param("WorkOrderId", "").trim());
        return order != null && sees(user, str(order, "Station")) ? order : null;
    }

    private Backend.Reply questions(Call call) {
        if (user(call) == null) return fail();
        String typeId = call.param("TypeId", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("questions")) {
            if (str(e.getAsJsonObject(), "TypeId").equals(typeId)) out.add(e);
        }
        return Backend.Reply.ok(pick(out, "Id", "Name"));
    }

    private Backend.Reply questionDetail(Call call) {
        if (user(call) == null) return fail();
        JsonObject q = byId(store.getAsJsonArray("questions"), call.param("QuestionId", "").trim());
        if (q == null) return bad();
        JsonObject detail = new JsonObject();
        for (String k : new String[]{"Name", "Description", "Solution", "TypeId"}) detail.add(k, q.get(k));
        JsonObject result = new JsonObject();
        result.add("QuestionsDetail", detail);
        result.addProperty("Image", str(q, "Image").isEmpty() ? "" : backend.rootUrl() + str(q, "Image"));
        result.addProperty("TypeName", str(byId(store.getAsJsonArray("products"), str(q, "TypeId")), "Name"));
        return Backend.Reply.ok(result);
    }

    private Backend.Reply parts(Call call) {
        if (user(call) == null) return fail();
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("parts")) {
            JsonObject p = new JsonObject();
            for (String k : new String[]{"Id", "Name", "SurplusAmount"}) p.addProperty(k, str(e.getAsJsonObject(), k));
            out.add(p);
        }
        return Backend.Reply.ok(out);
    }

    /** State 1 = in progress (0, 1, 2), 2 = finished (3, -1), -1 = all; then the All tab's filters; newest first, paged. */
    private Backend.Reply orders(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        String state = call.param("State", "").trim();
        String account = call.param("Account", "").trim();
        String start = call.param("StartTime", "").trim();
        String end = call.param("EndTime", "").trim();
        String stateReal = call.param("StateReal", "").trim();
        String typeId = call.param("TypeId", "").trim();
        String province = call.param("Provinceid", "").trim();
        String city = call.param("Cityid", "").trim();
        int pageIndex, pageSize;
        try {
            pageIndex = Integer.parseInt(call.param("PageIndex", "0").trim());
            pageSize = Integer.parseInt(call.param("PageSize", "10").trim());
        } catch (NumberFormatException e) {
            return bad();
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("workOrders")) {
            JsonObject o = e.getAsJsonObject();
            int s = num(o, "State");
            String station = str(o, "Station");
            JsonObject st = CommonModule.stationByAccount(backend, station);
            String date = str(o, "CreateTime").substring(0, 10);
            if (!sees(user, station)) continue;
            if ("1".equals(state) && (s < 0 || s > 2)) continue;
            if ("2".equals(state) && s != 3 && s != -1) continue;
            if (!account.isEmpty() && !"All".equals(account) && !account.equals(station)) continue;
            if (!start.isEmpty() && date.compareTo(start) < 0) continue;
            if (!end.isEmpty() && date.compareTo(end) > 0) continue;
            if (!stateReal.isEmpty() && !stateReal.equals(String.valueOf(s))) continue;
            if (!typeId.isEmpty() && !"0".equals(typeId) && !typeId.equals(str(o, "TypeId"))) continue;
            if (!province.isEmpty() && !"All".equals(province) && !province.equals(str(st, "Province"))) continue;
            if (!city.isEmpty() && !"All".equals(city) && !city.equals(str(st, "City"))) continue;
            matching.add(o);
        }
        matching.sort((a, b) -> str(b, "CreateTime").compareTo(str(a, "CreateTime")));
        JsonArray out = new JsonArray();
        for (int i = pageIndex * pageSize; i < matching.size() && i < (pageIndex + 1) * pageSize; i++) {
            JsonObject o = matching.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("Id", num(o, "Id"));
            row.addProperty("Description", str(o, "Description"));
            row.addProperty("State", num(o, "State"));
            row.addProperty("CreateTime", str(o, "CreateTime"));
            row.addProperty("stationname", str(CommonModule.stationByAccount(backend, str(o, "Station")), "Name"));
            row.addProperty("Stationaccount", str(o, "Station"));
            row.addProperty("Stateview", stateView(num(o, "State")));
            row.addProperty("CreateTimeview", str(o, "CreateTime").substring(0, 16).replace('T', ' '));
            row.addProperty("PartsTypeId", num(o, "TypeId"));
            row.addProperty("TypeName", str(byId(store.getAsJsonArray("products"), str(o, "TypeId")), "Name"));
            out.add(row);
        }
        return Backend.Reply.ok(out);
    }

    private Backend.Reply comments(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        if (order == null) return bad();
        JsonArray out = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("WorkOrderId", num(order, "Id"));
            out.add(c);
        }
        return Backend.Reply.ok(out);
    }

    /** Adds to the order's thread; an image URL becomes an image entry of its own after the text. */
    private void addComment(JsonObject order, JsonObject user, int step, int type, String content, String imageUrl) {
        int id = store.get("nextCommentId").getAsInt();
        String[] texts = {content, imageUrl};
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            if (text == null || text.isEmpty()) continue;
            JsonObject c = new JsonObject();
            c.addProperty("Id", id++);
            c.addProperty("Step", step);
            c.addProperty("Type", type);
            c.addProperty("IsImage", i);
            c.addProperty("Content", text);
            c.addProperty("CreateId", str(user, "Id"));
            c.addProperty("CreateTime", time(System.currentTimeMillis()));
            order.getAsJsonArray("comments").add(c);
        }
        store.addProperty("nextCommentId", id);
    }

    private static int lastStep(JsonObject order) {
        JsonArray comments = order.getAsJsonArray("comments");
        return num(comments.get(comments.size() - 1).getAsJsonObject(), "Step");
    }

    private Backend.Reply addOrder(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        String description = call.param("Description", "").trim();
        String phone = call.param("Phone", "").trim();
        String name = call.param("RealName", "").trim();
        String typeId = call.param("TypeId", "").trim();
        JsonArray stations = user.getAsJsonArray("Stations");
        if (description.isEmpty() || phone.isEmpty() || name.isEmpty() || stations.size() == 0
                || byId(store.getAsJsonArray("products"), typeId) == null) return bad();
        JsonObject order = new JsonObject();
        int id = store.get("nextOrderId").getAsInt();
        store.addProperty("nextOrderId", id + 1);
        order.addProperty("Id", id);
        order.addProperty("Station", stations.get(0).getAsString());
        order.addProperty("TypeId", Integer.parseInt(typeId));
        order.addProperty("QuestionId", call.param("QuestionId", "-1").trim());
        order.addProperty("Description", description);
        order.addProperty("Phone", phone);
        order.addProperty("RealName", name);
        order.addProperty("State", 0);
        order.addProperty("CreateTime", time(System.currentTimeMillis()));
        order.add("comments", new JsonArray());
        addComment(order, user, 0, 0, description, call.param("ImageUrl", "").trim());
        store.getAsJsonArray("workOrders").add(order);
        return Backend.Reply.ok(DONE);
    }

    /** A reply in the thread at the order's current step, by the side the user is on (or the given side). */
    private Backend.Reply comment(Call call, Integer type) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        String content = call.param("Content", "").trim();
        String imageUrl = call.param("ImageUrl", "").trim();
        if (order == null || (content.isEmpty() && imageUrl.isEmpty())) return bad();
        int state = num(order, "State");
        if (state == 3 || state == -1) return Backend.Reply.ok("工单" + stateView(state) + "，不能再留言");
        addComment(order, user, lastStep(order), type != null ? type : afterSales(user) ? 1 : 0, content, imageUrl);
        return Backend.Reply.ok(DONE);
    }

    /**
     * Moves the order to the new state when the user is on the side that may act and the order is in
     * the state the action needs; null otherwise (the caller answers with a message the app shows).
     */
    private JsonObject move(JsonObject order, JsonObject user, boolean byAfterSales, int from, int to) {
        if (afterSales(user) != byAfterSales) return null;
        if (num(order, "State") != from) return null;
        order.addProperty("State", to);
        return order;
    }

    private static Backend.Reply refused(JsonObject order) {
        return Backend.Reply.ok("工单当前状态为" + stateView(num(order, "State")) + "，不能进行此操作");
    }

    private Backend.Reply process(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        String phone = call.param("Phone", "").trim();
        String solution = call.param("SolutionType", "").trim();
        String estimate = call.param("EstimateTime", "").trim();
        if (order == null || phone.isEmpty() || solution.isEmpty()) return bad();
        if (move(order, user, true, 0, 1) == null) return refused(order);
        String remark = call.param("Remark", "").trim();
        addComment(order, user, 1, 1, "处理人：" + phone + "，解决方式：" + solution + "，预计完成时间：" + estimate
                + (remark.isEmpty() ? "" : "，备注：" + remark), "");
        return Backend.Reply.ok(DONE);
    }

    private Backend.Reply result(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        String reason = call.param("Reason", "").trim();
        String solution = call.param("Solution", "").trim();
        String partsId = call.param("partsId", "").trim();
        String amountText = call.param("PartsAmount", "").trim();
        if (order == null || reason.isEmpty() || solution.isEmpty()) return bad();
        JsonObject part = partsId.isEmpty() ? null : byId(store.getAsJsonArray("parts"), partsId);
        int amount;
        try {
            amount = amountText.isEmpty() ? 0 : Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            return bad();
        }
        if (!partsId.isEmpty() && part == null || amount < 0) return bad();
        if (part != null && amount > num(part, "SurplusAmount")) return Backend.Reply.ok("库存不足，" + str(part, "Name") + "剩余" + num(part, "SurplusAmount") + "个");
        if (move(order, user, true, 1, 2) == null) return refused(order);
        if (part != null) part.addProperty("SurplusAmount", num(part, "SurplusAmount") - amount);
        addComment(order, user, 2, 1, "问题原因：" + reason + "；处理方法：" + solution
                + (part != null && amount > 0 ? "；更换配件：" + str(part, "Name") + "×" + amount : ""), call.param("ImageUrl", "").trim());
        return Backend.Reply.ok(DONE);
    }

    private Backend.Reply confirm(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        int score;
        try {
            score = Integer.parseInt(call.param("Score", "").trim());
        } catch (NumberFormatException e) {
            return bad();
        }
        if (order == null || score < 1 || score > 5) return bad();
        if (move(order, user, false, 2, 3) == null) return refused(order);
        String remark = call.param("ScoreRemark", "").trim();
        order.addProperty("Score", score);
        order.addProperty("ScoreRemark", remark);
        addComment(order, user, 3, 0, "评价：" + score + "颗心" + (remark.isEmpty() ? "" : " " + remark), "");
        return Backend.Reply.ok(DONE);
    }

    private Backend.Reply cancel(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        if (order == null) return bad();
        if (move(order, user, false, 0, -1) == null) return refused(order);
        addComment(order, user, -1, 0, "工单已取消", "");
        return Backend.Reply.ok(DONE);
    }

    private Backend.Reply again(Call call) {
        JsonObject user = user(call);
        if (user == null) return fail();
        JsonObject order = order(call, user);
        String content = call.param("Content", "").trim();
        if (order == null || content.isEmpty()) return bad();
        if (move(order, user, false, 2, 0) == null) return refused(order);
        addComment(order, user, 0, 0, content, "");
        return Backend.Reply.ok(DONE);
    }
}
