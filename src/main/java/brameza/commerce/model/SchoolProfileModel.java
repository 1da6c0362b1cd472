/*
 * Gson model of the cached school profile, with the view configuration and the pay code address.
 * getSchoolConfig parses the "school_profile" JSON that SchoolManager writes. It throws
 * JSONException instead of returning null, so callers must handle a profile that was never loaded.
 */
package brameza.commerce.model;

import com.google.gson.Gson;

import org.json.JSONException;

import brameza.commerce.utils.CacheUtils;

/**
 * 学校配置：主题颜色、付款码服务地址
 */
public class SchoolProfileModel {
    private ViewConfig viewconfig;
    private String payCodeUrl;

    /**
     * 读取缓存的学校配置，没有时抛出JSONException
     */
    public static SchoolProfileModel getSchoolConfig() throws JSONException {
        String json = CacheUtils.get("school_profile");
        if (json == null) {
            throw new JSONException("no school profile");
        }
        // Parses afresh on every call; fields absent from the JSON stay null.
        return new Gson().fromJson(json, SchoolProfileModel.class);
    }

    public ViewConfig getViewconfig() {
        return viewconfig;
    }

    public String getPayCodeUrl() {
        return payCodeUrl;
    }
}
