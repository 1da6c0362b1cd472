/*
 * Keeps per-school config JSON and consent records in CacheUtils. loadConfig fetches a school's
 * config, caches it under "school_config_" plus the id and reports the result on the main thread.
 * getConfig reads that cache back for AuthState and WxConfig. Consent is recorded by storing a key
 * as its own value under "agree_" plus the key.
 */
package brameza.commerce.utils;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.AppModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;

import brameza.commerce.core.AccountCallback;

/**
 * 学校配置与用户同意记录
 */
public final class ConfigManager {
    public static final int WHAT_CONFIG = 8;
    private static final ConfigManager instance = new ConfigManager();
    private ApiService api;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 记录用户的同意
     */
    public void save(String key) {
        // For example, save("privacy") stores "privacy" under "agree_privacy", so
        // getString("privacy") then returns "privacy" instead of "".
        CacheUtils.put("agree_" + key, key);
    }

    /**
     * 没有同意记录时返回""
     */
    public String getString(String key) {
        return CacheUtils.getString("agree_" + key);
    }

    /**
     * 已加载的学校配置，没有时返回null
     */
    public JsonObject getConfig(String schoolId) {
        String json = CacheUtils.get("school_config_" + schoolId);
        // Parses again on every call; stored JSON that is not an object makes getAsJsonObject
        // throw.
        return json == null ? null : new JsonParser().parse(json).getAsJsonObject();
    }

    /**
     * 加载学校配置：status 0 成功，1 服务器拒绝，-1 网络失败
     */
    public void loadConfig(String schoolId, AccountCallback callback) {
        if (api == null) {
            api = AppModule.provideApiService();
        }
        api.getSchoolConfig(schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        // Cached before the callback, so getConfig already sees the new config
                        // inside it.
                        CacheUtils.put("school_config_" + schoolId, response.getObj().toString());
                        callback.onEvent(WHAT_CONFIG, 0, response.getObj());
                    } else {
                        callback.onEvent(WHAT_CONFIG, 1, response.getMsg());
                    }
                }, error -> callback.onEvent(WHAT_CONFIG, -1, error));
    }
}
