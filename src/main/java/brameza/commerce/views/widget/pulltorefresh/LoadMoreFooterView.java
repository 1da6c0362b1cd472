/*
 * Text-only footer that maps each SwipeTrigger callback to a string resource: swiping when shown,
 * release once the drag passes the threshold, loading, then done. hideFooter leaves the text as it
 * is; the layout's callback sets the visibility.
 */
package brameza.commerce.views.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 上拉加载的底部视图：以文字显示状态
 */
public class LoadMoreFooterView extends TextView implements SwipeTrigger {

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hideFooter() {
    }

    @Override
    public void showFooter() {
        setText(R.string.footer_swiping);
    }

    @Override
    public void onFooterLoading() {
        setText(R.string.footer_loading);
    }

    @Override
    public void onFooterDone() {
        setText(R.string.footer_done);
    }

    @Override
    public void updateFooterProgress(int currentY, boolean dragUp, boolean canLoadMore) {
        // Chooses the text again on every move, so dragging back below the threshold restores the
        // swiping text.
        setText(canLoadMore ? R.string.footer_release : R.string.footer_swiping);
    }
}
