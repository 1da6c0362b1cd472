/*
 * Stores values in the private SharedPreferences file "cache": strings as they are, other objects
 * as Gson JSON. The typed get parses that JSON back and returns null when the key is absent.
 * Writes use apply, so they take effect in memory at once and reach disk later.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import brameza.commerce.application.XuePayApplication;

/**
 * 本地缓存：字符串原样保存，其它对象以JSON保存
 */
public final class CacheUtils {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return XuePayApplication.getInstance().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * 没有缓存时返回""
     */
    public static String getString(String key) {
        // Use get(key) to tell an absent key from a stored "".
        return prefs().getString(key, "");
    }

    /**
     * 没有缓存时返回null
     */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static Object get(String key, Type type) {
        String json = get(key);
        return json == null ? null : gson.fromJson(json, type);
    }

    public static void put(String key, Object value) {
        // A String is stored raw, not as quoted JSON. Reading it with get(key, type) therefore
        // works only when the text is itself JSON for that type, as with the profile and config
        // JSON stored here.
        String text = value instanceof String ? (String) value : gson.toJson(value);
        prefs().edit().putString(key, text).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
