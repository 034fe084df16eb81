/*
 * A BaseTask that posts form params plus one file through HttpPoster.postForm, then wraps the
 * reply in a JsonPack. The file is looked up in the files map by the image key, and image is also
 * passed to postForm. onStateFinish copies the reply text into the public result field.
 */
package com.example.diyiproject.volley;

import android.content.Context;

import com.example.diyiproject.http.HttpPoster;
import com.example.diyiproject.util.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

public class VolleyRequestFileTask extends BaseTask {
    private Map<String, File> files;
    private String url;
    public Map<String, String> params;
    private String image;
    public String result;
    public VolleyRequestFileTask(int taskId, Context context, String url, Map<String, String> params,
                                 Map<String, File> file,String image) {
        super(taskId, context);
        this.url = url;
        this.params = params;
        this.files = file;
        this.image = image;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public JsonPack getData() {
        // files must be non-null; files.get(image) gives null when the map has no entry for that
        // key.
        String result = HttpPoster.postForm(url, params, files.get(image),image);
        return getJsonPack(result);
    }

    private static JsonPack getJsonPack(String result) {
        JsonPack jsonPack = new JsonPack();
        //httppost获取异常
        if (!StringUtils.isNotEmpty(result) || "false".equals(result)) {
            jsonPack.setRe(HttpURLConnection.HTTP_BAD_REQUEST);
            jsonPack.setMsg("error");
        } else if (result instanceof String) { //结果正常
            jsonPack.setRe(HttpURLConnection.HTTP_OK);
            jsonPack.setMsg("success");
            jsonPack.setObj(result);
        }
        return jsonPack;
    }

    @Override
    public void onStateError(JsonPack jsonPack) {

    }

    @Override
    public void onStateFinish(JsonPack jsonPack) {
        //提交结果为字符串
        if (jsonPack !=null && jsonPack.getObj() != null) {
            result = jsonPack.getObj();
        }
    }
}
