/*
 * Loads a school's profile from the server, caches its JSON under "school_profile", keeps the
 * parsed model in a public field and broadcasts the outcome to every registered callback.
 * Listeners must register before setSchoolId to hear the result, and unregister when done, since
 * the list holds them. A success sends WHAT_PROFILE and then WHAT_SCHOOL_CHANGED, both carrying
 * the profile; a failure sends only WHAT_PROFILE.
 */
package brameza.commerce.core;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.AppModule;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.utils.CacheUtils;

/**
 * 当前学校：加载学校信息并通知注册的回调
 */
public final class SchoolManager {
    /** 学校信息已加载：status 0 成功，1 服务器拒绝，其它为网络失败 */
    public static final int WHAT_PROFILE = 6;
    /** 学校已切换，需要重新登录 */
    public static final int WHAT_SCHOOL_CHANGED = 7;
    private static final SchoolManager instance = new SchoolManager();

    /**
     * Null until the first successful load; this class does not read it back from the cache.
     */
    public SchoolProfileModel schoolProfile;
    private final List<AccountCallback> callbacks = new ArrayList<>();
    private ApiService api;

    public static SchoolManager getInstance() {
        return instance;
    }

    public void register(AccountCallback callback) {
        // A callback registered twice is called twice per event, and remove drops only one copy.
        callbacks.add(callback);
    }

    public void unregister(AccountCallback callback) {
        callbacks.remove(callback);
    }

    public void setSchoolId(String schoolId) {
        if (api == null) {
            api = AppModule.provideApiService();
        }
        api.getSchoolProfile(schoolId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        // Cached before parsing, so SchoolProfileModel.getSchoolConfig can read
                        // the same JSON later.
                        CacheUtils.put("school_profile", response.getObj().toString());
                        schoolProfile = new Gson().fromJson(response.getObj(), SchoolProfileModel.class);
                        notifyAll(WHAT_PROFILE, 0, schoolProfile);
                        notifyAll(WHAT_SCHOOL_CHANGED, 0, schoolProfile);
                    } else {
                        notifyAll(WHAT_PROFILE, 1, response.getMsg());
                    }
                }, error -> notifyAll(WHAT_PROFILE, -1, error));
    }

    private void notifyAll(int what, int status, Object data) {
        // Iterates over a copy, so a callback can register or unregister during notification
        // without a ConcurrentModificationException.
        for (AccountCallback callback : new ArrayList<>(callbacks)) {
            callback.onEvent(what, status, data);
        }
    }
}
