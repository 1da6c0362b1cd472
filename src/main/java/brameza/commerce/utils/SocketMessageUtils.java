/*
 * Parses one gateway message and keeps its method, msgId and content in static fields, so the
 * getters reflect only the most recent parse.
 */
package brameza.commerce.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 推送网关消息：{"method":..., "msgId":..., "content":...}；读取最近一次解析的结果
 */
public final class SocketMessageUtils {
    private static String method;
    private static int msgId;
    private static String content;

    public static boolean parse(String text) {
        // Reset first, so a failed parse does not leave the previous message's values.
        method = null;
        msgId = 0;
        content = null;
        try {
            JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
            method = frame.has("method") ? frame.get("method").getAsString() : null;
            msgId = frame.has("msgId") ? frame.get("msgId").getAsInt() : 0;
            // A missing content reads as "" but a missing method reads as null; for example,
            // {"msgId":5} gives method null, msgId 5 and content "".
            content = frame.has("content") ? frame.get("content").getAsString() : "";
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String getMethod() {
        return method;
    }

    public static int getMsgId() {
        return msgId;
    }

    public static String getContent() {
        return content;
    }
}
