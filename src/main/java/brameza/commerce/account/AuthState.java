/*
 * Two static checks for payment authorization: whether the current school's config is cached, and
 * whether the stored login carried a non-empty strAuth.
 */
package brameza.commerce.account;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.AuthModel;
import brameza.commerce.utils.ConfigManager;

/**
 * 支付服务授权状态
 */
public final class AuthState {

    /**
     * 学校配置已加载
     */
    public static boolean isAuthLoaded() {
        return ConfigManager.getInstance().getConfig(ApiConfig.getSchoolId()) != null;
    }

    /**
     * 登录带来的授权不为空
     */
    public static boolean isAuthorized() {
        // A missing cache entry gives strAuth "", which reads as not authorized.
        return !AuthModel.load().strAuth.isEmpty();
    }
}
