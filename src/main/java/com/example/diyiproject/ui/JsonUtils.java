/*
 * Converts a JSON array string into a List of the given class, parsing the array once and mapping
 * each element through one shared Gson instance created when the class loads.
 */
package com.example.diyiproject.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析json工具类
 *
 */
public class JsonUtils {
    private static Gson gson = null;
    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 将json格式的字符串转成list对象，并返回
     */
    public static <T> List<T> parseList(String jsonStr, Class<T> cls) {
        List<T> list = new ArrayList<T>();

        JsonParser parser =new JsonParser();

        // Input whose top level is not an array makes getAsJsonArray throw IllegalStateException.
        JsonArray array = parser.parse(jsonStr).getAsJsonArray();

        for(JsonElement elem : array){
            list.add(gson.fromJson(elem, cls));
        }

        return list;
    }
}
