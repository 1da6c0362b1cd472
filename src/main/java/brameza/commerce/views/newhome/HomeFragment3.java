package brameza.commerce.views.newhome;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 新首页
 */
public class HomeFragment3 extends Fragment {
    ImageView homePerson;
    ImageView homePickcard;
    ImageView homeSettings;
    View titleContainerView;
    TextView titleTextView;
    ImageView titleIconView;
    ImageView languageView;
    SmartRefreshLayout refreshView;
    RecyclerView contentView;
    ViewGroup menuContainerView;
    View menu1View;
    View menu2View;
    View menu3View;
    View menu4View;
    int cardDividerColor;
    int lineDividerColor;
    int cardDividerHeight;
    int lineDividerHeight;
    int lineDividerLeft;
    String navAllText;

    void onPersonClicked() {
    }

    void onHomePickcard() {
    }

    void onSettingsClicked() {
    }

    void onLanguageChanged() {
    }

    void onMenu1Clicked() {
    }

    void onMenu2Clicked() {
    }

    void onMenu3Clicked() {
    }

    void onMenu4Clicked() {
    }
}
