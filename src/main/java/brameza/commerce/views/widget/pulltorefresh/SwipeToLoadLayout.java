package brameza.commerce.views.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上拉加载更多的布局
 */
public class SwipeToLoadLayout extends FrameLayout {
    View footerView;
    int status;
    OnLoadMoreListener loadMoreListener;
    final SwipeCallback footerCallback = new SwipeToLoadLayout$3(this);

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    abstract class SwipeCallback {
        abstract void hideFooter();

        abstract void showFooter();

        abstract void onFooterLoading();

        abstract void onFooterDone();

        abstract void updateFooterProgress(int currentY, boolean dragUp, boolean canLoadMore);

        abstract void onRefresh();
    }

    static final class LoadMoreFooter {
        static boolean isLoadMoreStatus(int status) {
            return status > 0;
        }

        static boolean isReleaseToLoadMore(int status) {
            return status == 2;
        }

        static boolean isSwipingToLoadMore(int status) {
            return status == 1;
        }

        static boolean isLoadingMore(int status) {
            return status == 3;
        }
    }
}
