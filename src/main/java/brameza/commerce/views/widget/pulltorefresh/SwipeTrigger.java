/*
 * Callbacks that a footer view implements to follow the load-more states; the layout's
 * FooterCallback invokes each one only in its matching status.
 */
package brameza.commerce.views.widget.pulltorefresh;

/**
 * 底部加载视图的状态回调
 */
public interface SwipeTrigger {
    void hideFooter();

    void showFooter();

    void onFooterLoading();

    void onFooterDone();

    void updateFooterProgress(int currentY, boolean dragUp, boolean canLoadMore);
}
