package brameza.commerce.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条
 */
public class IndexView extends View {
    private final List<String> indexes = new ArrayList<>();
    private OnIndexTouchedChangedListener listener;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
