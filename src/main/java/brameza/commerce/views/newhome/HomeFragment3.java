/*
 * Builds the home screen. When the view is created it binds the views, shows the cached school
 * name, applies the saved language and starts a refresh. Each refresh requests the first-page
 * applications and the first ten news messages together. Only when both succeed does it fill the
 * four menu slots and the news list; any failure just ends the refresh as failed. The apps list is
 * shared state: showMenus labels slots from it and openMenu launches from it, so taps before the
 * first load do nothing. The cached english flag drives both the locale and which app name is
 * shown.
 */
package brameza.commerce.views.newhome;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Finder;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.BaseDaggerFragment;
import com.brameza.xuepay.entity.AppInfo;
import com.brameza.xuepay.entity.ObjMessage;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CreateCardCardActivity;
import com.brameza.xuepay.ui.LoginActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.adapter.HomeMessageAdapter;
import com.brameza.xuepay.ui.adapter.MenuAdapter;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.NewsNavigator;
import com.brameza.xuepay.util.SessionManager;
import com.brameza.xuepay.util.tuple.Pair;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.account.AccountManager;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ToastUtils;

/**
 * 新首页：标题为学校名称和图标，前四个首页应用，新闻列表
 */
public class HomeFragment3 extends BaseDaggerFragment {
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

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

    /**
     * Set in onViewCreated and released in onDestroyView.
     */
    HomeFragment3Binding binding;
    private final HomeMessageAdapter newsAdapter = new HomeMessageAdapter();
    /**
     * Starts empty, so showMenus and openMenu do nothing until a load succeeds; each successful
     * load replaces the whole list.
     */
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before any view field is used, because nothing else in this class assigns those
        // fields or the divider values.
        binding = new HomeFragment3Binding(this, Finder.VIEW, view, getResources(), getActivity().getTheme());
        titleTextView.setText(CacheUtils.getString("schoolName"));
        // At this point apps is still empty, so showMenus changes no labels; this call only sets
        // the locale.
        applyLanguage();
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 首行上方为卡片分隔，其余行上方为左侧缩进的细线
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Each visible row gets a band drawn just above it that fills the gap
                // getItemOffsets reserved. For example, with cardDividerHeight 20 the first row's
                // band spans from its top minus 20 to its top across the full width, while the
                // bands of other rows start at lineDividerLeft.
                Paint paint = new Paint();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View row = parent.getChildAt(i);
                    boolean card = parent.getChildAdapterPosition(row) == 0;
                    paint.setColor(card ? cardDividerColor : lineDividerColor);
                    c.drawRect(card ? 0 : lineDividerLeft, row.getTop() - (card ? cardDividerHeight : lineDividerHeight),
                            parent.getWidth(), row.getTop(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect out, View row, RecyclerView parent, RecyclerView.State state) {
                // Reserves the space that onDraw paints. The check uses the adapter position, so
                // the card gap stays with the first news item even when rows are recycled.
                out.top = parent.getChildAdapterPosition(row) == 0 ? cardDividerHeight : lineDividerHeight;
            }
        });
        contentView.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener((adapter, v, position) ->
                NewsNavigator.openMessage(getContext(), (ObjMessage) adapter.getItem(position)));
        // autoRefresh triggers this listener, so the first load goes through the same loadHome
        // path as a manual pull.
        refreshView.setOnRefreshListener(refreshLayout -> loadHome());
        refreshView.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what the binding holds once the view is gone; a new binding is made on the next
        // onViewCreated.
        binding.unbind();
    }

    private void loadHome() {
        // zip waits for both requests and emits one Pair, so menus and news update together. If
        // either request fails, the error branch runs once and neither is updated. Both requests
        // use the current session token, and the news request asks for page 1 with 10 rows.
        Observable.zip(apiService.getFirstPageApplications(session.getToken()),
                apiService.getHomeMessages(1, 10, session.getToken()), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(home -> {
                    // apps is replaced before showMenus reads it, so the labels match the new
                    // list.
                    apps = JsonUtil.parseList(home.first.getObj(), AppInfo.class);
                    showMenus();
                    newsAdapter.replaceData(home.second.getRows());
                    // The refresh is finished in both branches, so the pull indicator never stays
                    // spinning.
                    refreshView.finishRefresh(true);
                }, error -> {
                    AppLogger.logError(error);
                    refreshView.finishRefresh(false);
                });
    }

    /**
     * 菜单1-4为前四个首页应用，英文时显示英文名称
     */
    private void showMenus() {
        // Labels at most four slots. With three apps, menu4View keeps its previous text.
        View[] views = {menu1View, menu2View, menu3View, menu4View};
        for (int i = 0; i < views.length && i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            ((TextView) views[i]).setText(CacheUtils.getBoolean("english") ? app.getEnglishAppName() : app.getAppName());
        }
    }

    /**
     * Ignores a tap on a slot with no app, for example index 3 when only three apps loaded.
     */
    private void openMenu(int index) {
        if (index < apps.size()) {
            MenuAdapter.openApp(getContext(), apps.get(index));
        }
    }

    private void applyLanguage() {
        Configuration config = getResources().getConfiguration();
        // Sets the locale on the shared Resources configuration, so strings loaded afterwards
        // follow the english flag. Text already on screen is not reloaded, except the menu labels
        // that showMenus resets.
        config.setLocale(CacheUtils.getBoolean("english") ? Locale.ENGLISH : Locale.CHINESE);
        getResources().updateConfiguration(config, null);
        showMenus();
    }

    void onPersonClicked() {
        // A user who is not logged in goes straight to login. Otherwise the account is refreshed
        // first: status 0 shows the account name, and any other status also opens login.
        if (!session.isLoggedIn()) {
            openActivity(LoginActivity.class);
            return;
        }
        ActionDispatcher.getInstance().refreshAccount((what, status, data) -> {
            if (status == 0) {
                ToastUtils.showText(getContext(), ((AccountManager.Person) data).getAccount());
            } else {
                openActivity(LoginActivity.class);
            }
        });
    }

    void onHomePickcard() {
        // Passes the session token to the card screen as the token extra.
        startActivity(new Intent(getContext(), CreateCardCardActivity.class).putExtra("token", session.getToken()));
    }

    void onSettingsClicked() {
        openActivity(LockSettingsActivity.class);
    }

    void onLanguageChanged() {
        // Flips the stored flag before applyLanguage, so both the locale and the menu labels read
        // the new value.
        CacheUtils.putBoolean("english", !CacheUtils.getBoolean("english"));
        applyLanguage();
    }

    /**
     * Slots 1 to 4 map to indexes 0 to 3 of apps.
     */
    void onMenu1Clicked() {
        openMenu(0);
    }

    void onMenu2Clicked() {
        openMenu(1);
    }

    void onMenu3Clicked() {
        openMenu(2);
    }

    void onMenu4Clicked() {
        openMenu(3);
    }
}
