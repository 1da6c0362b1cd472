package brameza.commerce.views.newhome;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.brameza.xuepay.ui.widget.ButtonDialogFragment;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.NewsNavigator;
import com.brameza.xuepay.util.SessionManager;
import com.brameza.xuepay.util.tuple.Pair;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.account.AccountManager;
import brameza.commerce.application.XuePayApplication;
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

    HomeFragment3Binding binding;
    private final HomeMessageAdapter newsAdapter = new HomeMessageAdapter();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = new HomeFragment3Binding(this, Finder.VIEW, view, getResources(), getActivity().getTheme());
        titleContainerView.setBackgroundColor(getThemeColor());
        titleTextView.setText(CacheUtils.getString("schoolName"));
        applyLanguage();

        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.addItemDecoration(new DividerDecoration());
        contentView.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener((adapter, v, position) ->
                NewsNavigator.openMessage(getContext(), (ObjMessage) adapter.getItem(position)));

        refreshView.setOnRefreshListener(refreshLayout -> loadHome());
        refreshView.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        binding.unbind();
    }

    /**
     * 首页应用和第一页新闻
     */
    private void loadHome() {
        disposables.add(Observable.zip(apiService.getFirstPageApplications(session.getToken()),
                apiService.getHomeMessages(1, 10, session.getToken()), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(home -> {
                    apps = JsonUtil.parseList(home.first.getObj(), AppInfo.class);
                    showMenus();
                    newsAdapter.replaceData(home.second.getRows());
                    refreshView.finishRefresh(true);
                }, error -> {
                    AppLogger.logError(error);
                    refreshView.finishRefresh(false);
                }));
    }

    /**
     * 菜单1-4显示前四个应用，英文时显示英文名称
     */
    private void showMenus() {
        View[] views = {menu1View, menu2View, menu3View, menu4View};
        boolean english = CacheUtils.getBoolean("english");
        for (int i = 0; i < views.length && i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            ((TextView) views[i]).setText(english ? app.getEnglishAppName() : app.getAppName());
        }
    }

    private void openMenu(int index) {
        if (index < apps.size()) {
            MenuAdapter.openApp(getContext(), apps.get(index));
        }
    }

    private void applyLanguage() {
        Locale locale = CacheUtils.getBoolean("english") ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        for (Resources res : new Resources[]{getResources(), XuePayApplication.getInstance().getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        showMenus();
    }

    void onPersonClicked() {
        if (!session.isLoggedIn()) {
            openActivity(LoginActivity.class);
            return;
        }
        ActionDispatcher.getInstance().refreshAccount((what, status, data) -> {
            if (status == 0) {
                AccountManager.Person user = (AccountManager.Person) data;
                new ButtonDialogFragment().showMessage(user.getName(),
                        user.getAccount() + " " + user.getUserSno(), null, getChildFragmentManager());
            } else if (status == 2) {
                openActivity(LoginActivity.class);
            } else {
                ToastUtils.show(getContext(), R.string.err_load_data);
            }
        });
    }

    void onHomePickcard() {
        Intent intent = new Intent(getContext(), CreateCardCardActivity.class);
        intent.putExtra("token", session.getToken());
        startActivity(intent);
    }

    void onSettingsClicked() {
        openActivity(LockSettingsActivity.class);
    }

    void onLanguageChanged() {
        CacheUtils.putBoolean("english", !CacheUtils.getBoolean("english"));
        applyLanguage();
    }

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

    /**
     * 新闻分隔：首行上方为卡片分隔，其余行上方为左侧缩进的细线
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();

        private boolean first(View child, RecyclerView parent) {
            return parent.getChildAdapterPosition(child) == 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
            outRect.top = first(child, parent) ? cardDividerHeight : lineDividerHeight;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                boolean first = first(child, parent);
                paint.setColor(first ? cardDividerColor : lineDividerColor);
                c.drawRect(first ? 0 : lineDividerLeft, child.getTop() - (first ? cardDividerHeight : lineDividerHeight),
                        parent.getWidth(), child.getTop(), paint);
            }
        }
    }
}
