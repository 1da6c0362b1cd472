/*
 * Stored login session of token, account and student number, kept as JSON under "user_me". save
 * writes this entry and "auth_model" from the same login JSON, and clear removes both, so the two
 * change together. load falls back to an empty instance and never returns null.
 */
package brameza.commerce.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import brameza.commerce.utils.CacheUtils;

/**
 * 当前登录会话：登录或网页登录后保存
 */
public class UserMe {
    private String token;
    private String account;
    private String sno;

    public static UserMe load() {
        UserMe me = (UserMe) CacheUtils.get("user_me", UserMe.class);
        return me != null ? me : new UserMe();
    }

    /**
     * 保存登录返回的会话和授权信息
     */
    public static void save(JsonObject login) {
        Gson gson = new Gson();
        CacheUtils.put("user_me", gson.fromJson(login, UserMe.class));
        CacheUtils.put("auth_model", gson.fromJson(login, AuthModel.class));
    }

    public static void clear() {
        CacheUtils.remove("user_me");
        CacheUtils.remove("auth_model");
    }

    public String getToken() {
        // A missing token becomes "", so requests and queries can be built without a null check;
        // account and sno may still be null.
        return token == null ? "" : token;
    }

    public String getAccount() {
        return account;
    }

    public String getSno() {
        return sno;
    }
}
