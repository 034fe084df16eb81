/*
 * Part of the replacement backend (see Backend): the OA tasks (Task/*). Stores tasks, their people
 * (creator, executor, copy-to), states and comment threads (stubs/data/server/task.json), and moves a
 * task through its states on each action: 0 待接收, 1 进行中, 2 待确认, 3 已完成, -1 撤回, -2 拒收,
 * -3 无法完成. The people are the users of the common data, by their "Id".
 */
package server;

import static server.CommonModule.str;
import static server.CommonModule.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TaskModule implements Backend.Module {
    private static final String[] STATE_VIEW = {"无法完成", "拒收", "撤回", "待接收", "进行中", "待确认", "已完成"};

    private Backend backend;
    private JsonObject store;

    @Override
    public void register(Backend backend) {
        this.backend = backend;
        store = backend.load("task");
        // Seed tasks give their age in days; they get real times from now on load.
        for (JsonElement e : store.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (task.has("DaysAgo")) {
                long created = System.currentTimeMillis() - task.remove("DaysAgo").getAsLong() * 86400000L;
                task.addProperty("CreateTime", time(created));
                task.addProperty("EndTime", time(created + 7 * 86400000L));
                for (JsonElement c : task.getAsJsonArray("comments")) {
                    c.getAsJsonObject().addProperty("CreateTime", time(created));
                }
            }
        }
        backend.route("Task/GetTaskList", this::taskList);
        backend.route("Task/GetTaskDetail", this::taskDetail);
        backend.route("Task/AddTask", this::addTask);
        backend.route("Task/GetUserList", this::userList);
        backend.route("Task/TaskStatistics", this::statistics);
        backend.route("Task/AcceptTask", call -> action(call, 1, 0, 1, "接收成功"));
        backend.route("Task/RefuseTask", call -> action(call, 1, 0, -2, "拒收成功"));
        backend.route("Task/WithdrawTask", call -> action(call, 0, null, -1, "撤回成功"));
        backend.route("Task/UnableTask", call -> action(call, 1, 1, -3, "操作成功"));
        backend.route("Task/ConfirmTask", call -> action(call, 0, 2, 3, "确认成功"));
        backend.route("Task/CompleteTask", call -> action(call, 1, 1, 2, "提交成功"));
        backend.route("Task/AgainTask", call -> action(call, 0, 2, 1, "已要求重做"));
        backend.route("Task/TransferTask", this::transfer);
        backend.route("Task/AddComment", this::addComment);
    }

    private JsonObject userById(String id) {
        for (JsonElement u : backend.data.get("common").getAsJsonArray("users")) {
            if (str(u.getAsJsonObject(), "Id").equals(id)) return u.getAsJsonObject();
        }
        return null;
    }

    private static String company(JsonObject user) {
        return user.has("CompanyInfo") ? str(user.getAsJsonObject("CompanyInfo"), "Name") : "";
    }

    private JsonObject taskById(String id) {
        for (JsonElement e : store.getAsJsonArray("tasks")) {
            if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** 0 the creator, 1 the executor, 2 anyone else (copy-to). */
    private static int peopleType(JsonObject task, String userId) {
        if (str(task, "CreatePeopleId").equals(userId)) return 0;
        if (str(task, "ExecutePeopleId").equals(userId)) return 1;
        return 2;
    }

    private static boolean copiedTo(JsonObject task, String userId) {
        for (String id : str(task, "CopyPeopleId").split(",")) {
            if (id.trim().equals(userId)) return true;
        }
        return false;
    }

    private static boolean inCategory(JsonObject task, String category, String userId) {
        switch (category) {
            case "0":
                return str(task, "ExecutePeopleId").equals(userId);
            case "1":
                return str(task, "CreatePeopleId").equals(userId);
            case "2":
                return copiedTo(task, userId);
            default:
                return false;
        }
    }

    /** The row the lists and the detail show. */
    private static JsonObject row(JsonObject task, boolean detail) {
        JsonObject r = new JsonObject();
        r.addProperty("Id", task.get("Id").getAsInt());
        r.addProperty("Title", str(task, "Title"));
        if (detail) {
            r.addProperty("Content", str(task, "Content"));
            r.addProperty("EndTime", str(task, "EndTime"));
        }
        r.addProperty("CreateTime", str(task, "CreateTime"));
        r.addProperty("CreatePeopleName", str(task, "CreatePeopleName"));
        r.addProperty("ExecutePeopleId", str(task, "ExecutePeopleId"));
        r.addProperty("ExecutePeopleName", str(task, "ExecutePeopleName"));
        r.addProperty("CopyPeopleName", str(task, "CopyPeopleName"));
        int state = task.get("State").getAsInt();
        r.addProperty("State", state);
        r.addProperty("StateView", STATE_VIEW[state + 3]);
        return r;
    }

    /** The user's tasks of one category, newest first, narrowed by the dates (yyyy-MM-dd), a title keyword and a state. */
    private List<JsonObject> select(Call call, JsonObject user, String category) {
        String start = call.param("StartTime", "").trim();
        String end = call.param("EndTime", "").trim();
        String like = call.param("LikeName", "").trim();
        String state = call.param("State", "").trim();
        List<JsonObject> out = new ArrayList<>();
        JsonArray tasks = store.getAsJsonArray("tasks");
        for (int i = tasks.size() - 1; i >= 0; i--) {
            JsonObject task = tasks.get(i).getAsJsonObject();
            String day = str(task, "CreateTime").substring(0, 10);
            if (!inCategory(task, category, str(user, "Id"))) continue;
            if (!start.isEmpty() && day.compareTo(start) < 0) continue;
            if (!end.isEmpty() && day.compareTo(end) > 0) continue;
            if (!like.isEmpty() && !str(task, "Title").contains(like) && !str(task, "Content").contains(like)) continue;
            if (!state.isEmpty() && !state.equals(str(task, "State"))) continue;
            out.add(task);
        }
        out.sort((a, b) -> str(b, "CreateTime").compareTo(str(a, "CreateTime")));
        return out;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject r = new JsonObject();
        r.add("Data", data);
        return r;
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Message", text);
        return r;
    }

    private Backend.Reply taskList(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        List<JsonObject> tasks = select(call, user, call.param("Category", ""));
        int size = Integer.parseInt(call.param("PageSize", "12").trim());
        int index = Integer.parseInt(call.param("PageIndex", "0").trim());
        JsonArray page = new JsonArray();
        for (int i = index * size; i < tasks.size() && i < (index + 1) * size; i++) {
            page.add(row(tasks.get(i), false));
        }
        return Backend.Reply.ok(data(page));
    }

    private Backend.Reply statistics(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        int finished = 0, ongoing = 0, closed = 0;
        for (JsonObject task : select(call, user, call.param("Type", ""))) {
            int state = task.get("State").getAsInt();
            if (state == 3) finished++;
            if (state == 1) ongoing++;
            if (state == -1) closed++;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("FinishTaskAmount", finished);
        counts.addProperty("ConductTaskAmount", ongoing);
        counts.addProperty("CloseTaskAmount", closed);
        return Backend.Reply.ok(data(counts));
    }

    private Backend.Reply taskDetail(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject task = taskById(call.param("TaskId", ""));
        if (task == null) return Backend.Reply.fail("E00002");
        JsonObject d = new JsonObject();
        d.addProperty("ImageUrl", str(task, "ImageUrl"));
        d.addProperty("PeopleType", peopleType(task, str(user, "Id")));
        JsonArray rows = new JsonArray();
        rows.add(row(task, true));
        d.add("Task", rows);
        d.add("CommentList", task.getAsJsonArray("comments"));
        return Backend.Reply.ok(data(d));
    }

    private void comment(JsonObject task, JsonObject user, String content, boolean image) {
        JsonArray comments = task.getAsJsonArray("comments");
        JsonObject c = new JsonObject();
        int id = store.get("nextCommentId").getAsInt();
        store.addProperty("nextCommentId", id + 1);
        c.addProperty("Id", id);
        c.addProperty("TaskId", task.get("Id").getAsInt());
        c.addProperty("CreateId", str(user, "Id"));
        c.addProperty("Content", content);
        c.addProperty("IsImage", image ? 1 : 0);
        c.addProperty("Step", task.get("State").getAsInt());
        c.addProperty("Type", peopleType(task, str(user, "Id")) == 0 ? 0 : 1);
        c.addProperty("CreateTime", time(System.currentTimeMillis()));
        comments.add(c);
    }

    /**
     * A state change by the creator (role 0) or the executor (role 1) from the given state (null: from
     * 0 待接收 or -3 无法完成, the withdraw and the close); records it as a new step of the thread.
     */
    private Backend.Reply action(Call call, int role, Integer from, int to, String done) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject task = taskById(call.param("TaskId", ""));
        if (task == null) return Backend.Reply.fail("E00002");
        int state = task.get("State").getAsInt();
        boolean allowed = peopleType(task, str(user, "Id")) == role
                && (from == null ? state == 0 || state == -3 : state == from);
        boolean withResult = call.path.toLowerCase().contains("completetask") || call.path.toLowerCase().contains("againtask");
        if (!allowed) {
            if (!withResult) return Backend.Reply.fail("E00002");
            JsonObject r = message("任务状态不允许此操作");
            r.addProperty("IsSuccess", 0);
            return Backend.Reply.ok(r);
        }
        task.addProperty("State", to);
        String note = call.param("Content", "").trim();
        comment(task, user, note.isEmpty() ? done : note, false);
        JsonObject r = message(done);
        if (withResult) r.addProperty("IsSuccess", 1);
        return Backend.Reply.ok(r);
    }

    /** The creator hands a refused or failed task to another executor with a new deadline (none sent: its own): it waits again. */
    private Backend.Reply transfer(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject task = taskById(call.param("TaskId", ""));
        JsonObject executor = userById(call.param("ExecutePeopleId", "").trim());
        String end = call.param("EndTime", "").trim();
        if (task == null || executor == null || end.isEmpty() && call.param("EndTime") != null) return Backend.Reply.fail("E00002");
        int state = task.get("State").getAsInt();
        if (peopleType(task, str(user, "Id")) != 0 || (state != -2 && state != -3)) return Backend.Reply.fail("E00002");
        task.addProperty("ExecutePeopleId", str(executor, "Id"));
        task.addProperty("ExecutePeopleName", str(executor, "Name"));
        if (!end.isEmpty()) task.addProperty("EndTime", end + "T00:00:00");
        task.addProperty("State", 0);
        comment(task, user, "转交给" + str(executor, "Name"), false);
        return Backend.Reply.ok(message("转交成功"));
    }

    /** A text or a picture (its URL) in the thread, by the creator or the executor while the task is open. */
    private Backend.Reply addComment(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonObject task = taskById(call.param("TaskId", ""));
        String image = call.param("ImageUrl", "").trim();
        String content = call.param("Content", "").trim();
        if (task == null || (image.isEmpty() && content.isEmpty())) return Backend.Reply.fail("E00002");
        int state = task.get("State").getAsInt();
        if (peopleType(task, str(user, "Id")) == 2 || (state != 1 && state != 2)) return Backend.Reply.fail("E00002");
        if (!image.isEmpty()) comment(task, user, image, true);
        if (!content.isEmpty()) comment(task, user, content, false);
        return Backend.Reply.ok(message("留言成功"));
    }

    private Backend.Reply addTask(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        String title = call.param("Title", "");
        String content = call.param("Content", "");
        String end = call.param("EndTime", "").trim();
        JsonObject executor = userById(call.param("ExecutePeopleId", "").trim());
        if (title.isEmpty() || content.isEmpty() || end.isEmpty() || executor == null) {
            return Backend.Reply.ok(message("参数有误"));
        }
        List<String> copyIds = new ArrayList<>();
        List<String> copyNames = new ArrayList<>();
        for (String id : call.param("CopyPeopleId", "").split(",")) {
            JsonObject copy = userById(id.trim());
            if (copy == null) continue;
            copyIds.add(str(copy, "Id"));
            copyNames.add(str(copy, "Name"));
        }
        int id = store.get("nextTaskId").getAsInt();
        store.addProperty("nextTaskId", id + 1);
        JsonObject task = new JsonObject();
        task.addProperty("Id", id);
        task.addProperty("Type", call.param("Type", "1"));
        task.addProperty("Title", title);
        task.addProperty("Content", content);
        task.addProperty("ImageUrl", call.param("ImageUrl", "").trim());
        task.addProperty("CreateTime", time(System.currentTimeMillis()));
        task.addProperty("EndTime", end + "T00:00:00");
        task.addProperty("CreatePeopleId", str(user, "Id"));
        task.addProperty("CreatePeopleName", str(user, "Name"));
        task.addProperty("ExecutePeopleId", str(executor, "Id"));
        task.addProperty("ExecutePeopleName", str(executor, "Name"));
        task.addProperty("CopyPeopleId", String.join(",", copyIds));
        task.addProperty("CopyPeopleName", String.join(",", copyNames));
        task.addProperty("State", 0);
        task.add("comments", new JsonArray());
        comment(task, user, title, false);
        store.getAsJsonArray("tasks").add(task);
        return Backend.Reply.ok(message("成功"));
    }

    /** The people of the user's company, for the pickers. */
    private Backend.Reply userList(Call call) {
        JsonObject user = call.user();
        if (user == null) return Backend.Reply.fail("A00003");
        JsonArray people = new JsonArray();
        for (JsonElement e : backend.data.get("common").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("Id") || !company(u).equals(company(user))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("Id", str(u, "Id"));
            p.addProperty("name", str(u, "Name"));
            p.addProperty("FullName", str(u, "Name"));
            people.add(p);
        }
        return Backend.Reply.ok(data(people));
    }
}
