/*
 * Shows all home messages with paging. The first page loads when the view is created, and each
 * pull-up load asks for the next page of 10. The fragment keeps its own list of every loaded
 * message and hands the whole list to the adapter after each page. Click positions therefore index
 * straight into rows.
 */
package com.brameza.xuepay.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brameza.xuepay.app.AppModule;
import com.brameza.xuepay.entity.ObjMessage;
import com.brameza.xuepay.ui.adapter.HomeMessageAdapter;
import com.brameza.xuepay.util.NewsNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.widget.pulltorefresh.SwipeToLoadLayout;

/**
 * 全部新闻：上拉加载下一页
 */
public class NewsFragment extends Fragment {
    private final HomeMessageAdapter adapter = new HomeMessageAdapter();
    private final List<ObjMessage> rows = new ArrayList<>();
    private SwipeToLoadLayout loadLayout;
    /**
     * Counts the pages loaded so far; it starts at 0, so the first request asks for page 1.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.news_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The position is a row index, because the adapter subtracts any header, and this adapter
        // has none.
        adapter.setOnItemClickListener((a, v, position) -> NewsNavigator.openMessage(getContext(), rows.get(position)));
        loadLayout = view.findViewById(R.id.news_load);
        loadLayout.setLoadMoreListener(this::loadNextPage);
        loadNextPage();
    }

    private void loadNextPage() {
        AppModule.provideApiService().getHomeMessages(page + 1, 10, UserMe.load().getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // page advances only on success, so after a failed load the next pull asks for
                    // the same page again.
                    page++;
                    // Rows accumulate: after pages 1 and 2, rows holds up to 20 messages, and
                    // replaceData copies all of them in.
                    rows.addAll(result.getRows());
                    adapter.replaceData(rows);
                    loadLayout.setLoadingMore(false);
                }, error -> {
                    AppLogger.logError(error);
                    // Both paths stop the loading indicator, so another pull can start.
                    loadLayout.setLoadingMore(false);
                });
    }
}
