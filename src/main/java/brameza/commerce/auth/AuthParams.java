/*
 * Builds URL query strings from the stored session token, account and student number, and for
 * getUrlQuery also the school id, each percent-encoded with Uri.encode.
 */
package brameza.commerce.auth;

import android.net.Uri;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.UserMe;

/**
 * 网页使用的会话参数
 */
public final class AuthParams {

    public static String getParamQuery() {
        UserMe me = UserMe.load();
        // A missing token becomes "" through getToken.
        return "token=" + Uri.encode(me.getToken())
                + "&account=" + Uri.encode(me.getAccount())
                + "&sno=" + Uri.encode(me.getSno());
    }

    public static String getUrlQuery() {
        return getParamQuery() + "&schoolId=" + Uri.encode(ApiConfig.getSchoolId());
    }
}
