/*
 * Shows a grid of apps grouped into sections, filled first from a local cache and then from the
 * server through pull-to-refresh. loadRemoteApps sends the session token to getInfoByToken.
 * Success leads to combineApps, which merges favourites with the service list. Failure leads to
 * fetchApps. Each list produced is cached under "main_app", and any error is replaced by the
 * cached list. Cached and remote lists both pass through subscribeApps, which hands them to the
 * adapter on the main thread and finishes the refresh indicator. A refresh starts on view
 * creation, on a successful return from the manage screen and on every LoginSuccessEvent.
 */
package com.brameza.xuepay.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.common.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.BaseDaggerFragment;
import com.brameza.xuepay.entity.ApiResponse;
import com.brameza.xuepay.entity.AppEntity;
import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.ui.activity.ManageAppsActivity;
import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.adapter.AppsAdapter;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.SessionManager;
import com.brameza.xuepay.util.tuple.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import logging.core.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;

public class AppsFragment extends BaseDaggerFragment {
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

    // 私有Activity
    private Context activity;

    @BindView(R.id.apps_manage)
    TextView appsManage;
    @BindView(R.id.apps_rv_group)
    RecyclerView appsRvGroup;
    @BindView(R.id.apps_search)
    Button appsSearch;
    @BindView(R.id.apps_refresh)
    SmartRefreshLayout appsRefresh;

    private AppsAdapter adapter;

    /**
     * Cleared rather than disposed in onDestroyView, so it can take new subscriptions if the view
     * is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_apps_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        activity = getActivity();
        EventBus.getDefault().register(this);

        // 设置主题
        appsManage.setTextColor(getThemeColor());

        // 设置RecyclerView
        adapter = new AppsAdapter();

        // Four columns. An entry with isApp takes one cell, and any other entry fills a whole row.
        // For example, one non-app entry followed by five apps gives a full row, then a row of
        // four apps, then a row holding one app.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field when layout happens, so it needs the adapter assigned
                // above.
                AppEntity entity = adapter.getEntity(position);
                return entity.isApp ? 1 : 4;
            }
        });

        appsRvGroup.setLayoutManager(layoutManager);
        appsRvGroup.setAdapter(adapter);

        // 设置下拉刷新器

        appsRefresh.setOnRefreshListener(refreshLayout -> loadRemoteApps());
        // Fires the refresh listener, which runs loadRemoteApps.
        appsRefresh.autoRefresh();

        // The cache is shown while the remote load runs. If the callable returns null, RxJava 2
        // signals an error, which subscribeApps logs and turns into a failed refresh finish.
        subscribeApps(Observable.fromCallable(this::loadCachedApps));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 898 is the request code used by openManagement. Only a successful return reloads.
        if (requestCode == 898 && resultCode == Activity.RESULT_OK) {
            appsRefresh.autoRefresh();
        }
    }

    /**
     * 加载远程应用程序列表并缓存
     */
    private void loadRemoteApps() {
        String token = session.getToken();

        // flatMap chooses the source from the token check.
        subscribeApps(apiService.getInfoByToken(token).flatMap(response ->
                response.getIsSucceed() ? combineApps(token) : fetchApps()
        ).doOnNext(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // Runs before onErrorReturn, so only lists from the server are cached and a cached
                // fallback is never written back.
                cacheApps((List) o);
            }

            public void cacheApps(List<AppEntity> entities) throws Exception {
                CacheUtils.put("main_app", entities);
            }
        }).onErrorReturn(new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                // Replaces any upstream error with the cached list, including a failure inside
                // cacheApps, so the stream completes and the subscriber takes its success path.
                return fallbackApps((Throwable) o);
            }

            public List<AppEntity> fallbackApps(Throwable error) throws Exception {
                return loadCachedApps();
            }
        }));
    }

    private void subscribeApps(Observable<List<AppEntity>> source) {
        // Both the adapter and the refresh layout are touched in the callbacks, hence the switch
        // to the main thread.
        disposables.add(source.observeOn(AndroidSchedulers.mainThread())
                .subscribe(entities -> adapter.setEntities(entities),
                        error -> {
                            AppLogger.logError(error);
                            // A failed stream ends the refresh as unsuccessful. Completion after a
                            // list ends it normally.
                            appsRefresh.finishRefresh(false);
                        },
                        () -> appsRefresh.finishRefresh()));
    }

    private List<AppEntity> loadCachedApps() {
        return (List<AppEntity>) CacheUtils.get("main_app",
                new TypeToken<List<AppEntity>>() {
                }.getType());
    }

    /**
     * 获取远程应用列表
     */
    private Observable<List<AppEntity>> fetchApps() {
        // A failed response yields an empty list rather than an error, so the grid is cleared and
        // the empty list is cached.
        return apiService.searchHome(session.getToken(), "1", "")
                .map(response -> response.getIsSucceed()
                        ? JsonUtil.parseList(response.getObj(), AppEntity.class)
                        : Collections.emptyList());
    }

    /**
     * 合并远程应用列表
     */
    private Observable<List<AppEntity>> combineApps(String token) {
        // Waits for both calls and pairs their responses. If either call errors, the whole zip
        // errors and loadRemoteApps falls back to the cache.
        return Observable.zip(apiService.getMyFavList(token),
                apiService.getAppServiceList(token, ""),
                Pair::new)
                .map(pair -> {
                    ApiResponse favApps = pair.first;
                    ApiResponse mainApps = pair.second;

                    List<AppEntity> entities = new ArrayList<>();

                    // Each response is checked on its own, so a failed part is left out. If both
                    // fail, the result is an empty list.
                    if (favApps.getIsSucceed()) {
                        // 将已收藏应用加入列表
                        AppEntity entity = new AppEntity();
                        entity.setTitle("我的应用");
                        entity.setApps(favApps.getObj());
                        entities.add(entity);
                    }

                    if (mainApps.getIsSucceed()) {
                        entities.addAll(
                                JsonUtil.parseList(mainApps.getObj(), AppEntity.class));
                    }

                    return entities;
                });
    }

    @OnClick(R.id.apps_search)
    void openSearch() {
        openActivity(SearchActivity.class);
    }

    @OnClick(R.id.apps_manage)
    void openManagement() {
        Intent intent = new Intent(activity, ManageAppsActivity.class);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, 898);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        appsRefresh.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
    }
}
