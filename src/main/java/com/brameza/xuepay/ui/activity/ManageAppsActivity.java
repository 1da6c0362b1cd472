/*
 * Lists every function as a check box, pre-ticked when it is among the user's favourites, and on
 * save sends the ticked ids back as the new favourites list. Both lists are fetched together with
 * Observable.zip, so nothing shows until both replies arrive, and a failure in either only logs
 * the error. The states list is filled by the loader on the main thread and read by save. All
 * subscriptions go into one CompositeDisposable that is disposed in onDestroy.
 */
package com.brameza.xuepay.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.entity.AppInfo;
import com.brameza.xuepay.entity.AppState;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.SessionManager;
import com.brameza.xuepay.util.tuple.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseDaggerActivity;

/**
 * 管理我的应用：全部功能，已收藏的勾选，保存后返回RESULT_OK
 */
public class ManageAppsActivity extends BaseDaggerActivity {
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

    private final List<AppState> states = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_apps);
        LinearLayout listView = findViewById(R.id.manage_list);
        findViewById(R.id.manage_save).setOnClickListener(v -> save());

        // The token is read once and used for both requests.
        String token = session.getToken();
        disposables.add(Observable.zip(apiService.getFuncList(token), apiService.getMyFavList(token), Pair::new)
                .map(pair -> {
                    List<String> favIds = new ArrayList<>();
                    for (AppInfo info : JsonUtil.parseList(pair.second.getObj(), AppInfo.class)) {
                        favIds.add(info.getItemId());
                    }
                    List<AppState> list = new ArrayList<>();
                    for (AppInfo info : JsonUtil.parseList(pair.first.getObj(), AppInfo.class)) {
                        list.add(AppState.ofEntity(info, favIds.contains(info.getItemId())));
                    }
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    for (AppState state : list) {
                        CheckBox box = new CheckBox(this);
                        box.setText(state.getApp().getAppName());
                        box.setChecked(state.getChecked());
                        // The listener writes into the same AppState object kept in states, so
                        // save reads the ticks without looking at the views.
                        box.setOnCheckedChangeListener((view, checked) -> state.setChecked(checked));
                        listView.addView(box);
                        states.add(state);
                    }
                }, AppLogger::logError));
    }

    /**
     * 保存勾选的应用为我的应用
     */
    private void save() {
        // Ids keep list order and are joined with commas, so ticked A and C give "A,C"; with
        // nothing ticked, the joined string is empty.
        List<String> ids = new ArrayList<>();
        for (AppState state : states) {
            if (state.getChecked()) {
                ids.add(state.getApp().getItemId());
            }
        }
        disposables.add(apiService.resetMyFavorites(session.getToken(), TextUtils.join(",", ids))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only a succeeded reply sets RESULT_OK and closes the screen; otherwise the
                    // server message is toasted and the screen stays open for another try.
                    if (response.getIsSucceed()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(this, response.getMsg());
                    }
                }, AppLogger::logError));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops replies still pending, so no callback touches the views after
        // destruction.
        disposables.dispose();
    }
}
