/*
 * Optional interface a footer view can implement; SwipeToLoadLayout calls it when loading starts,
 * before its own listener.
 */
package brameza.commerce.views.widget.pulltorefresh;

/**
 * 底部视图开始加载更多
 */
public interface LoadMoreTrigger {
    void onRefresh();
}
