/*
 * Draws a vertical strip of index letters. setIndexes replaces the letters and redraws, and onDraw
 * splits the view height evenly among them. Every touch maps its y position to the same slot and
 * reports that letter to the listener. The text is horizontally centred at a size that follows the
 * font scale.
 */
package brameza.commerce.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条
 */
public class IndexView extends View {
    private final List<String> indexes = new ArrayList<>();
    private OnIndexTouchedChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiplying 12 by scaledDensity sizes the text like 12sp, so it follows the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 字母均分高度，自上而下绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() / (float) indexes.size();
        for (int i = 0; i < indexes.size(); i++) {
            // The baseline for letter i sits near the middle of its slot. Example: height 600 with
            // 20 letters gives 30px slots; with 24px text the baseline is 30*i + (30+24)/2 = 30*i
            // + 27.
            canvas.drawText(indexes.get(i), getWidth() / 2f, height * i + (height + paint.getTextSize()) / 2, paint);
        }
    }

    /**
     * 报告手指所在的字母
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same slot math as onDraw: y 95 in a 600px view with 20 letters gives 95*20/600
        // = 3, the fourth letter. A y above or below the view gives an out-of-range index and is
        // ignored.
        int i = (int) (event.getY() * indexes.size() / getHeight());
        if (listener != null && i >= 0 && i < indexes.size()) {
            listener.onIndexTouchedChanged(indexes.get(i));
        }
        // Returning true for every event keeps the whole gesture coming to this view, so dragging
        // keeps updating the letter.
        return true;
    }

    public void setIndexes(List<String> list) {
        indexes.clear();
        indexes.addAll(list);
        invalidate();
    }

    public void setOnIndexTouchedChangedListener(OnIndexTouchedChangedListener listener) {
        this.listener = listener;
    }

    public interface OnIndexTouchedChangedListener {
        void onIndexTouchedChanged(String tag);
    }
}
