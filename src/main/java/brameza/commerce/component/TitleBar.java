/*
 * A horizontal title bar built in code: a hidden left button followed by a title that fills the
 * rest of the width, both white on the theme colour. Callers set the title, show the button with
 * an icon or text, and attach a click listener, which goes on the left button only. The button's
 * tag, TitleBarButton.Left, lets a shared listener tell which view was clicked.
 */
package brameza.commerce.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 标题栏：主题色背景，左侧按钮和标题为白色；按钮的tag为TitleBarButton
 */
public class TitleBar extends LinearLayout {
    private final TextView leftButton;
    private final TextView titleView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.app_theme_color);
        leftButton = new TextView(context);
        leftButton.setTag(TitleBarButton.Left);
        // Hidden until showLeftBtn or setLeftBtnVisible(true) is called.
        leftButton.setVisibility(GONE);
        // Padding is given in pixels, so it does not scale with screen density.
        leftButton.setPadding(24, 24, 24, 24);
        leftButton.setTextColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        addView(leftButton);
        // Width 0 with weight 1 gives the title all the space left after the button.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftBtnVisible(boolean visible) {
        leftButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showLeftBtn() {
        setLeftBtnVisible(true);
    }

    public void setLeftBtnImg(int resId) {
        // Puts the drawable to the left of the button's text; passing 0 removes it.
        leftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftBtnText(String text) {
        leftButton.setText(text);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public enum TitleBarButton {
        Left
    }
}
