package com.brameza.xuepay.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.BaseDaggerFragment;
import com.brameza.xuepay.entity.ObjMessage;
import com.brameza.xuepay.ui.adapter.HomeMessageAdapter;
import com.brameza.xuepay.util.NewsNavigator;
import com.brameza.xuepay.util.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.views.widget.pulltorefresh.SwipeToLoadLayout;

/**
 * 全部新闻：上拉加载下一页
 */
public class NewsFragment extends BaseDaggerFragment {
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

    private final HomeMessageAdapter adapter = new HomeMessageAdapter();
    private final List<ObjMessage> rows = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SwipeToLoadLayout loadLayout;
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.news_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, v, position) ->
                NewsNavigator.openMessage(getContext(), rows.get(position)));
        loadLayout = view.findViewById(R.id.news_load);
        loadLayout.setLoadMoreListener(this::loadNextPage);
        loadNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    private void loadNextPage() {
        disposables.add(apiService.getHomeMessages(page + 1, 10, session.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    page++;
                    rows.addAll(result.getRows());
                    adapter.replaceData(rows);
                    loadLayout.setLoadingMore(false);
                }, error -> {
                    AppLogger.logError(error);
                    loadLayout.setLoadingMore(false);
                }));
    }
}
