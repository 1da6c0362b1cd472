/*
 * Searches apps as the user types. Each text change waits for 300 ms of quiet and then starts a
 * searchHome request. The reply's list goes into an AppsAdapter, which expands groups into titles
 * and apps. switchMap drops the reply for an older text once a newer one starts, so a slow early
 * result cannot overwrite a later one.
 */
package com.brameza.xuepay.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.entity.AppEntity;
import com.brameza.xuepay.ui.adapter.AppsAdapter;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.SessionManager;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.views.BaseDaggerActivity;

/**
 * 按名称搜索应用，点击结果打开应用
 */
public class SearchActivity extends BaseDaggerActivity {
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        AppsAdapter adapter = new AppsAdapter();
        RecyclerView resultsView = findViewById(R.id.search_results);
        resultsView.setLayoutManager(new LinearLayoutManager(this));
        resultsView.setAdapter(adapter);

        // textChanges also emits the current text when subscribed, so one search for the initial
        // empty text runs after the first 300 ms.
        disposables.add(RxTextView.textChanges(findViewById(R.id.search_input))
                .debounce(300L, TimeUnit.MILLISECONDS)
                .switchMap(text -> apiService.searchHome(session.getToken(), "1", text.toString()))
                .map(response -> response.getIsSucceed()
                        ? JsonUtil.parseList(response.getObj(), AppEntity.class)
                        : Collections.<AppEntity>emptyList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setEntities, AppLogger::logError));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
