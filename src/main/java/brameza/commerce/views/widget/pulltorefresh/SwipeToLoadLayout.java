/*
 * Adds pull-up-to-load-more to a FrameLayout by watching touches in dispatchTouchEvent without
 * consuming them. The status field is a small state machine: 0 idle, 1 swiping, 2 release to load,
 * 3 loading; LoadMoreFooter tests these values. Every footer update goes through FooterCallback,
 * which checks status before touching the footer, so each transition must set status in the order
 * those checks expect. After onLoadMore, the caller returns the layout to idle with
 * setLoadingMore(false).
 */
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
    /**
     * Set to the last child once inflation finishes, so the footer must be the last child
     * declared.
     */
    View footerView;
    int status;
    OnLoadMoreListener loadMoreListener;
    final SwipeCallback footerCallback = new FooterCallback(this);
    /**
     * Y position of the last ACTION_DOWN; the upward drag distance is measured from it.
     */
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

    /**
     * Only false has an effect. The footer shows done and is then hidden while status is still 3,
     * so the load-more check in hideFooter passes; only after that does status return to 0.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (!loadingMore) {
            footerCallback.onFooterDone();
            footerCallback.hideFooter();
            status = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positive when the finger has moved up since the down event: down at 800 and now at 650
        // gives 150. It is computed before the switch, so on ACTION_DOWN it uses the old downY and
        // is not used.
        int y = (int) (downY - ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe starts only from idle, on an upward drag, and only when the first child
                // cannot scroll further down, that is, when the list is at its end.
                if (status == 0 && y > 0 && !getChildAt(0).canScrollVertically(1)) {
                    status = 1;
                    footerCallback.showFooter();
                }
                // The threshold is the footer's layout height. With height 120, y 150 sets
                // canLoadMore and status 2; dragging back to 90 returns status to 1.
                if (status == 1 || status == 2) {
                    boolean canLoadMore = y >= footerView.getLayoutParams().height;
                    // Status is forced to 1 for this call because updateFooterProgress forwards
                    // only in the swiping state. Without it, moves made after reaching release
                    // would stop updating the footer.
                    status = 1;
                    footerCallback.updateFooterProgress(y, true, canLoadMore);
                    status = canLoadMore ? 2 : 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past the threshold starts loading. onFooterLoading must run while
                // status is still 2, and onRefresh only after status becomes 3, to match each
                // callback's check. Releasing short of the threshold hides the footer and returns
                // to idle. In state 3 a release does nothing until setLoadingMore(false).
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
        // Always passes the event on, so the list keeps scrolling and receiving touches during a
        // swipe.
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

    /**
     * Status tests used by FooterCallback: any nonzero status counts as a load-more state for
     * showing and hiding.
     */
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

    /**
     * Footer callbacks for one layout. Each method forwards to the footer view only when it implements
     * the trigger interface and the layout status is in the matching load-more phase.
     */
    static final class FooterCallback extends SwipeCallback {
        final SwipeToLoadLayout layout;

        FooterCallback(SwipeToLoadLayout layout) {
            // SwipeCallback is an inner class, so its constructor needs the enclosing layout as
            // qualifier.
            layout.super();
            this.layout = layout;
        }

        @Override
        public void hideFooter() {
            if (this.layout.footerView != null && this.layout.footerView instanceof SwipeTrigger && SwipeToLoadLayout.LoadMoreFooter.isLoadMoreStatus(this.layout.status)) {
                ((SwipeTrigger) this.layout.footerView).hideFooter();
                // Hiding tells the trigger first and then sets GONE. Showing does the reverse, so the
                // trigger is visible whenever it draws.
                this.layout.footerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void showFooter() {
            if (this.layout.footerView != null && this.layout.footerView instanceof SwipeTrigger && SwipeToLoadLayout.LoadMoreFooter.isLoadMoreStatus(this.layout.status)) {
                this.layout.footerView.setVisibility(View.VISIBLE);
                ((SwipeTrigger) this.layout.footerView).showFooter();
            }
        }

        @Override
        public void onFooterLoading() {
            if (this.layout.footerView != null && this.layout.footerView instanceof SwipeTrigger && SwipeToLoadLayout.LoadMoreFooter.isReleaseToLoadMore(this.layout.status)) {
                ((SwipeTrigger) this.layout.footerView).onFooterLoading();
            }
        }

        @Override
        public void onFooterDone() {
            // Runs whatever the status holds.
            if (this.layout.footerView != null && this.layout.footerView instanceof SwipeTrigger) {
                ((SwipeTrigger) this.layout.footerView).onFooterDone();
            }
        }

        @Override
        public void updateFooterProgress(int currentY, boolean dragUp, boolean canLoadMore) {
            if (this.layout.footerView != null && this.layout.footerView instanceof SwipeTrigger && SwipeToLoadLayout.LoadMoreFooter.isSwipingToLoadMore(this.layout.status)) {
                // A drag can arrive while the footer is still hidden, so it is made visible before
                // progress is reported.
                if (this.layout.footerView.getVisibility() != View.VISIBLE) {
                    this.layout.footerView.setVisibility(View.VISIBLE);
                }
                ((SwipeTrigger) this.layout.footerView).updateFooterProgress(currentY, dragUp, canLoadMore);
            }
        }

        @Override
        public void onRefresh() {
            // With a null footer view the load-more listener is never called, even when the status is
            // loading.
            if (this.layout.footerView != null && SwipeToLoadLayout.LoadMoreFooter.isLoadingMore(this.layout.status)) {
                // The footer is told before the listener, and either one may be absent; the
                // listener still runs when the footer does not implement LoadMoreTrigger.
                if (this.layout.footerView instanceof LoadMoreTrigger) {
                    ((LoadMoreTrigger) this.layout.footerView).onRefresh();
                }
                if (this.layout.loadMoreListener != null) {
                    this.layout.loadMoreListener.onLoadMore();
                }
            }
        }
    }
}
