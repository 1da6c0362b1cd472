/*
 * Builds server addresses from the base_url string resource and reads the selected school id from
 * the local cache.
 */
package brameza.commerce.api;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.CacheUtils;

/**
 * 学校服务器地址：基础地址来自设置 R.string.base_url
 */
public final class ApiConfig {

    public static String getBaseUrl() {
        return XuePayApplication.getInstance().getString(R.string.base_url);
    }

    /**
     * 隐私协议地址，后接学校id
     */
    public static String getPrivacyUrl() {
        // The address ends in "schoolId=", so callers append the id themselves.
        return getBaseUrl() + "web/privacy?schoolId=";
    }

    public static String getSchoolId() {
        // Returns "" when no school has been stored.
        return CacheUtils.getString("School_id");
    }
}
