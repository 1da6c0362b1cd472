/*
 * Turns Gson JSON arrays into typed lists, parsing each element separately.
 */
package com.brameza.xuepay.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonUtil {
    /**
     * One shared Gson instance serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * 把JSON数组转换为可修改的列表；不是数组时返回空列表
     */
    public static <T> List<T> parseList(JsonElement json, Class<T> type) {
        List<T> result = new ArrayList<>();
        // A null element, a JSON object or a primitive all give an empty list, so callers can loop
        // over the result without checks.
        if (json != null && json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                result.add(gson.fromJson(item, type));
            }
        }
        return result;
    }
}
