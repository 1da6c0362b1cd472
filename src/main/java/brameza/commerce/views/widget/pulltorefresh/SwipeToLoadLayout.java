package brameza.commerce.views.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上拉加载更多的布局：第一个子视图为列表，最后一个为底部视图
 */
public class SwipeToLoadLayout extends FrameLayout {
    View footerView;
    int status;
    OnLoadMoreListener loadMoreListener;
    final SwipeCallback footerCallback = new SwipeToLoadLayout$3(this);
    private float downY;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        footerView = getChildAt(getChildCount() - 1);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            footerCallback.onFooterDone();
            footerCallback.hideFooter();
            status = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y = (int) (downY - ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (status == 0 && y > 0 && !getChildAt(0).canScrollVertically(1)) {
                    status = 1;
                    footerCallback.showFooter();
                }
                if (status == 1 || status == 2) {
                    boolean canLoadMore = y >= footerView.getLayoutParams().height;
                    status = 1;
                    footerCallback.updateFooterProgress(y, true, canLoadMore);
                    status = canLoadMore ? 2 : 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (status == 2) {
                    footerCallback.onFooterLoading();
                    status = 3;
                    footerCallback.onRefresh();
                } else if (status == 1) {
                    footerCallback.hideFooter();
                    status = 0;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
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
