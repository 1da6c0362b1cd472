package brameza.commerce.views.widget.pulltorefresh;

import android.view.View;

/**
 * Footer callbacks for one layout. Each method forwards to the footer view only when it implements
 * the trigger interface and the layout status is in the matching load-more phase.
 */
class SwipeToLoadLayout$3 extends SwipeToLoadLayout.SwipeCallback {
    final SwipeToLoadLayout layout;

    SwipeToLoadLayout$3(SwipeToLoadLayout layout) {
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
            if (this.layout.footerView instanceof LoadMoreTrigger) {
                ((LoadMoreTrigger) this.layout.footerView).onRefresh();
            }
            if (this.layout.loadMoreListener != null) {
                this.layout.loadMoreListener.onLoadMore();
            }
        }
    }
}
