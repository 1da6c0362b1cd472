// Stand-in for the SmartRefreshLayout 1.x API (not served by Maven Central): pull-to-refresh listener.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
