package com.example.diyiproject.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

/**
 * 后台任务模板：onPreStart在主线程，getData在后台线程，结果回到主线程：
 * re为200时onStateFinish，否则onStateError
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

    public void start() {
        onPreStart();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonPack jsonPack = getData();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonPack != null && jsonPack.getRe() == HttpURLConnection.HTTP_OK) {
                            onStateFinish(jsonPack);
                        } else {
                            onStateError(jsonPack);
                        }
                    }
                });
            }
        }).start();
    }
}
