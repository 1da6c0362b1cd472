/*
 * Reads the WeChat AppId from a school's cached config JSON. It returns "" when there is no cached
 * config or no "wxAppId" key.
 */
package brameza.commerce.model;

import com.google.gson.JsonObject;

import brameza.commerce.utils.ConfigManager;

public final class WxConfig {

    /**
     * 学校配置中的微信AppId，没有时返回""
     */
    public static String getWxAppIdBySchoolId(String schoolId) {
        JsonObject config = ConfigManager.getInstance().getConfig(schoolId);
        if (config == null || !config.has("wxAppId")) {
            return "";
        }
        return config.get("wxAppId").getAsString();
    }
}
