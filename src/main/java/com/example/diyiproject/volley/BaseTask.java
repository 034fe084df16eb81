/*
 * Abstract holder of a task id and a Context for subclasses; it runs nothing itself, so the step
 * order described above is kept by whatever calls these methods.
 */
package com.example.diyiproject.volley;

import android.content.Context;

/**
 * 后台任务模板：onPreStart准备，getData取结果，结果为错误时onStateError，否则onStateFinish
 */
public abstract class BaseTask {
    protected int taskId;
    protected Context context;

    public BaseTask(int taskId, Context context) {
        this.taskId = taskId;
        this.context = context;
    }

    public abstract void onPreStart();

    public abstract JsonPack getData();

    public abstract void onStateError(JsonPack jsonPack);

    public abstract void onStateFinish(JsonPack jsonPack);
}
