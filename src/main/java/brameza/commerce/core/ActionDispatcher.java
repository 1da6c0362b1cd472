/*
 * Runs account-related network calls and reports their outcome as AccountCallback events on the
 * main thread. A login result arrives either as a web page address, parsed by dispatch, or as JSON
 * given to saveLogin. Both paths store the session with UserMe and the current user in
 * AccountManager, and reset removes both. refreshAccount sends the stored token and rewrites the
 * current user from the reply, so it needs an earlier login.
 */
package brameza.commerce.core;

import android.net.Uri;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.AppModule;
import com.brameza.xuepay.util.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.HttpException;

import brameza.commerce.account.AccountManager;
import brameza.commerce.model.SelectSchoolListInfo;
import brameza.commerce.model.UserMe;

/**
 * 学校列表、账户刷新和登录结果的处理
 */
public final class ActionDispatcher {
    public static final int WHAT_SCHOOLS = 1;
    public static final int WHAT_ACCOUNT = 2;
    /**
     * dispatch looks for this marker in an address; the text after it is URL-encoded login JSON.
     */
    private static final String LOGIN_MARK = "brameza2m?json=";
    private static final ActionDispatcher instance = new ActionDispatcher();
    private ApiService api;

    public static ActionDispatcher getInstance() {
        return instance;
    }

    /**
     * Created on the first request and reused after that.
     */
    private ApiService api() {
        if (api == null) {
            api = AppModule.provideApiService();
        }
        return api;
    }

    /**
     * 学校列表：status 0 时 data 为 List&lt;SelectSchoolListInfo&gt;，1 服务器拒绝，-1 网络失败
     */
    public void requestSchools(AccountCallback callback) {
        api().getSchoolList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        // The reply object is parsed as a list of SelectSchoolListInfo.
                        callback.onEvent(WHAT_SCHOOLS, 0, JsonUtil.parseList(response.getObj(), SelectSchoolListInfo.class));
                    } else {
                        callback.onEvent(WHAT_SCHOOLS, 1, response.getMsg());
                    }
                }, error -> callback.onEvent(WHAT_SCHOOLS, -1, error));
    }

    /**
     * 刷新当前用户：status 0 成功，2 登录已过期，1 其它失败
     */
    public void refreshAccount(AccountCallback callback) {
        // With no stored session, getToken sends "".
        api().getUserCenterMessage(UserMe.load().getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        JsonObject user = response.getObj().getAsJsonObject();
                        // The user is written to t_person before the callback, so the Person it
                        // receives already holds the new values.
                        AccountManager.getInstance().setCurrentUser(user.get("account").getAsString(),
                                user.get("sno").getAsString(), user.get("name").getAsString());
                        callback.onEvent(WHAT_ACCOUNT, 0, AccountManager.getInstance().getCurrentUser());
                    } else {
                        callback.onEvent(WHAT_ACCOUNT, 1, response.getMsg());
                    }
                }, error -> {
                    // Only an HTTP 401 counts as expired. For example, a 401 reply gives status 2,
                    // while a 500 reply or a network failure gives 1.
                    boolean expired = error instanceof HttpException && ((HttpException) error).code() == 401;
                    callback.onEvent(WHAT_ACCOUNT, expired ? 2 : 1, error);
                });
    }

    /**
     * 清除登录会话
     */
    public void reset() {
        // Removes the cached session and auth data, and empties t_person.
        UserMe.clear();
        AccountManager.getInstance().clear();
    }

    /**
     * 处理网页登录的结果地址：0 已登录，1 结果无效，-1 不是登录结果
     */
    public int dispatch(String url) {
        // Only the text after the first occurrence of the marker is used; anything before it is
        // ignored.
        int index = url.indexOf(LOGIN_MARK);
        if (index < 0) {
            return -1;
        }
        try {
            // Uri.decode undoes the percent-encoding before parsing. Malformed JSON, a frame that
            // is not an object, or a field that saveLogin lacks all raise RuntimeExceptions, which
            // map to 1.
            JsonObject login = new JsonParser().parse(Uri.decode(url.substring(index + LOGIN_MARK.length()))).getAsJsonObject();
            saveLogin(login);
            return 0;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /**
     * 保存登录结果：会话、授权和当前用户
     */
    public void saveLogin(JsonObject login) {
        // Gson maps the same object onto UserMe and AuthModel by field name. Then account, sno and
        // name go to t_person; if one of them is missing, get returns null and the call throws
        // NullPointerException.
        UserMe.save(login);
        AccountManager.getInstance().setCurrentUser(login.get("account").getAsString(),
                login.get("sno").getAsString(), login.get("name").getAsString());
    }
}
