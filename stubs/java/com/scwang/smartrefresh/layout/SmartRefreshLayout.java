// Stand-in for the SmartRefreshLayout 1.x API (not served by Maven Central): hands on to support-v4's
// SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // Written out in full: the simple name OnRefreshListener is SwipeRefreshLayout's inner type here.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyRefresh();
            }
        });
    }

    public SmartRefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    /**
     * Shows the spinner and calls the listener. Does nothing and returns false while a refresh is
     * already running.
     */
    public boolean autoRefresh() {
        if (isRefreshing()) {
            return false;
        }
        // The listener is called at once, while SmartRefreshLayout reaches it through its refresh
        // animation.
        setRefreshing(true);
        notifyRefresh();
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        // success is ignored here; SmartRefreshLayout passes it to the header to show a failed
        // refresh.
        setRefreshing(false);
        return this;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
