/*
 * Authorization values stored under "auth_model" by UserMe.save; load returns a default object
 * with empty strings when nothing is stored.
 */
package brameza.commerce.model;

import brameza.commerce.utils.CacheUtils;

/**
 * 登录带来的授权信息；DisNet为"1"时处于离线模式
 */
public class AuthModel {
    public String DisNet = "";
    public String strAuth = "";

    public static AuthModel load() {
        AuthModel model = (AuthModel) CacheUtils.get("auth_model", AuthModel.class);
        return model != null ? model : new AuthModel();
    }
}
