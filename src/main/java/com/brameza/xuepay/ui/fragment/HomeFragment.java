/*
 * Builds the home screen: a themed background image, a four-column menu and a news list with a
 * header and a footer. All three are filled from one Triple of responses. loadRemoteHome zips
 * three API calls into that Triple, caches it under "main_home" and falls back to the cache on
 * error. subscribeHome applies a Triple to the views on the main thread and finishes
 * pull-to-refresh. The cached Triple is also applied in onViewCreated and on every onResume. The
 * pay-code and scan actions require loaded auth and a login. They start login with their own
 * request codes, and onActivityResult re-runs the action after a successful login. Scan results
 * are network-checked and then either passed to handleUserCode or turned into a web payment after
 * an account refresh. Login, logout and RefreshEvent events all start a refresh.
 */
package com.brameza.xuepay.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.squareup.moshi.Types;
import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.app.BaseDaggerFragment;
import com.brameza.xuepay.entity.ApiResponse;
import com.brameza.xuepay.entity.AppFile;
import com.brameza.xuepay.entity.AppInfo;
import com.brameza.xuepay.entity.ObjMessage;
import com.brameza.xuepay.entity.QueryResult;
import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.event.LogoutEvent;
import com.brameza.xuepay.ui.LoginActivity;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.adapter.HomeMessageAdapter;
import com.brameza.xuepay.ui.adapter.MenuAdapter;
import com.brameza.xuepay.ui.widget.ButtonDialogFragment;
import com.brameza.xuepay.ui.widget.HomeToolbarLayout;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.NewsNavigator;
import com.brameza.xuepay.util.SessionManager;
import com.brameza.xuepay.util.tuple.Triple;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;

import logging.core.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import brameza.commerce.R;
import brameza.commerce.core.AccountCallback;
import brameza.commerce.account.AccountManager;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.account.AuthState;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppConfig;
import brameza.commerce.model.AuthModel;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PermissionUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.ScanQrcodePayActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.WebOpenPaymentActivity;
import brameza.karics.library.zxing.android.CaptureActivity;

/**
 * 首页
 * 提供扫码支付入口、功能菜单入口、新闻列表
 */
public class HomeFragment extends BaseDaggerFragment{
    @Inject
    ApiService apiService;
    @Inject
    SessionManager session;

    private Unbinder unbinder;

    @BindView(R.id.background_view)
    SimpleDraweeView mBackgroundView;
    @BindView(R.id.toolbar_layout)
    HomeToolbarLayout mToolbarLayout;
    @BindView(R.id.pay_code_view)
    ImageButton mPayCodeView;
    @BindView(R.id.scan_view)
    ImageButton mScanView;
    @BindView(R.id.refresh_view)
    SmartRefreshLayout mRefreshView;
    @BindView(R.id.menu_view)
    RecyclerView mMenuView;
    @BindView(R.id.news_view)
    RecyclerView mNewsView;

    /**
     * Inflated in setupNews rather than bound by ButterKnife. subscribeHome writes the news title
     * into newsTitle.
     */
    View newsHeader;
    TextView newsTitle;

    private MenuAdapter menuAdapter;
    private HomeMessageAdapter newsAdapter;

    @BindString(R.string.all_text)
    String navAllText;

    /**
     * Cleared in onDestroyView, so pending loads never touch an unbound view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registered with each view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.v3_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // The dialog does not block setup, which continues below whether or not it is shown.
        if(StringUtils.isEmpty(AuthModel.load().strAuth)){
            showExternalNetworkDialog();
        }

        // The adapters and newsTitle must exist before the cache subscription and the refresh
        // below, because subscribeHome writes to them.
        applyTheme();
        updatePayVisibility();
        setupMenu();
        setupNews();

        // 设置下拉刷新器
        mRefreshView.setOnRefreshListener(refreshLayout -> loadRemoteHome());
        // Fires the refresh listener, so loadRemoteHome runs on every view creation.
        mRefreshView.autoRefresh();

        // If the cache yields null, RxJava 2 signals an error, which subscribeHome logs and turns
        // into a failed refresh finish.
        subscribeHome(Observable.fromCallable(this::loadCachedHome));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.setCurrentPage("HomeFragment3");

        isLoggedIn();
        // Re-applies the cached Triple each time the fragment resumes. On first start this runs in
        // addition to the subscription in onViewCreated.
        subscribeHome(Observable.fromCallable(this::loadCachedHome));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
    }

    // region 视图

    private void applyTheme() {
        mToolbarLayout.setThemeColor(getThemeColor());
        // The theme colour shows until a background image has loaded.
        mBackgroundView.getHierarchy().setPlaceholderImage(new ColorDrawable(getThemeColor()));
    }

    private void updatePayVisibility() {

        boolean valid = AuthState.isAuthLoaded();
        valid = valid && AuthState.isAuthorized();
        mPayCodeView.setVisibility(valid ? View.VISIBLE : View.GONE);
        mScanView.setVisibility(valid ? View.VISIBLE : View.GONE);
        mPayCodeView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);

    }

    private void setupMenu() {
        menuAdapter = new MenuAdapter();

        mMenuView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mMenuView.setAdapter(menuAdapter);
    }

    private void setupNews() {
        newsAdapter = new HomeMessageAdapter();

        mNewsView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNewsView.setAdapter(newsAdapter);

        // Inflated with mNewsView as parent only for layout params (attach is false). The adapter
        // adds it as a header below.
        newsHeader = getLayoutInflater().inflate(
                R.layout.v2_item_news_category, mNewsView, false);
        View footer = getLayoutInflater().inflate(
                R.layout.v2_item_footer, mNewsView, false);

        // The view-all button id comes from a library R class, not this app's R.
        View viewAllButton = newsHeader.findViewById(com.klcxkj.xkpsdk.R.id.all);

        // Casts the host to MainActivity, so this fragment must live in that activity or the click
        // throws.
        viewAllButton.setOnClickListener(v -> {
            ((MainActivity) getActivity()).switchToNews();
        });

        newsTitle = newsHeader.findViewById(R.id.news_title);

        newsAdapter.addHeaderView(newsHeader);
        newsAdapter.addFooterView(footer);
        newsAdapter.setOnItemClickListener((adapter, view, position) -> {

            ObjMessage message = (ObjMessage) newsAdapter.getItem(position);
            // A null item gets a toast instead of navigation.
            if(message != null) {

                NewsNavigator.openMessage(this.getContext(), message);
            }
            else{
                Toast.makeText(getContext(), "未获取新闻数据模型", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // endregion

    // region Actions

    @OnClick(R.id.search_button)
    void openSearch() {
        openActivity(SearchActivity.class);
    }

    @OnClick(R.id.pay_code_view)
    void openPayCode() {
        // Checks run in order. Auth not loaded shows the unauthorised toast. No login starts login
        // with request 901. A login that is not authorised shows the toast again. Only then does
        // the pay screen open.
        if(AuthState.isAuthLoaded()){

            if(!session.isLoggedIn()){
                startLoginForResult(901);
                return;
            }
            if(!AuthState.isAuthorized()){
                ToastUtils.show(getContext(),R.string.err_unauthed);
                return;
            }
            Intent intent = new Intent(getContext(), ScanQrcodePayActivity.class);
            intent.putExtra("key","HOME");
            startActivity(intent);
        }
        else {
            ToastUtils.show(getActivity(),R.string.err_unauthed);
        }
    }

    @OnClick(R.id.scan_view)
    void openScan() {
        if(AuthState.isAuthLoaded()){
            if(!session.isLoggedIn()){
                // Request 900 makes onActivityResult call openScan again after a successful login.
                startLoginForResult(900);
                return;
            }
            // Only the granted callback is handled; a denial leaves the screen unchanged.
            PermissionUtils.requestCameraPermission(new PermissionUtils.PermissionRequest.PermissionCallback() {
                @Override
                public void onGranted() {
                    // 打开扫一扫
                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                    intent.putExtra("TYPE","HOME");
                    // Request 10000 routes the scanner result to the payment branch of
                    // onActivityResult.
                    startActivityForResult(intent, 10000);
                }
            });
        }
        else
            ToastUtils.show(getActivity(),R.string.err_unauthed);

    }

    private void startLoginForResult(int request){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(intent, request);
    }

    // endregion

    // region 远程数据

    private Triple<ApiResponse, ApiResponse, QueryResult> loadCachedHome() {
        // Moshi's Types builds the generic Triple type so CacheUtils can deserialize all three
        // parts. The cast is unchecked.
        return (Triple<ApiResponse, ApiResponse, QueryResult>) CacheUtils.get("main_home",
                Types.newParameterizedType(Triple.class,
                        ApiResponse.class,
                        ApiResponse.class,
                        QueryResult.class));
    }

    /**
     * 加载远程首页
     */
    private void loadRemoteHome() {
        // zip emits once all three calls have responded. An error from any one of them fails the
        // whole Triple, which is then replaced by the cache.
        Observable<Triple<ApiResponse, ApiResponse, QueryResult>> source =
                Observable.zip(apiService.getAppPictures("6", "1", session.getToken()),
                        apiService.getFirstPageApplications(session.getToken()),
                        apiService.getHomeMessages(1, 10, session.getToken()),
                        Triple::new);

        source = source
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Caching runs before onErrorReturn, so only a fresh Triple is stored and
                        // a fallback is never written back.
                        cacheHome((Triple<ApiResponse, ApiResponse, QueryResult>) o);
                    }

                    public void cacheHome(Triple<ApiResponse, ApiResponse, QueryResult> home) throws Exception {
                        CacheUtils.put("main_home", home);
                    }
                })
                .onErrorReturn(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        // Turns any error into the cached Triple. If the cache is empty and yields
                        // null, RxJava 2 reports an error to subscribeHome instead.
                        return fallbackHome((Throwable) o);
                    }

                    public Triple<ApiResponse, ApiResponse, QueryResult> fallbackHome(Throwable error) throws Exception {
                        return loadCachedHome();
                    }
                });

        subscribeHome(source);
    }

    private void subscribeHome(Observable<Triple<ApiResponse, ApiResponse, QueryResult>> source) {
        disposables.add(source.observeOn(AndroidSchedulers.mainThread())
                .subscribe(home -> {
                            ApiResponse backgrounds = home.first;
                            ApiResponse menuItems = home.second;
                            QueryResult news = home.third;

                            // Each part is checked separately, so a failed section leaves its
                            // views as they were while the others update. The isJsonArray check
                            // keeps parseList from seeing a non-array payload.
                            if (backgrounds.getIsSucceed()
                                    && backgrounds.getObj().isJsonArray()) {
                                List<AppFile> backFiles = JsonUtil.parseList(backgrounds.getObj(), AppFile.class);
                                if(!backFiles.isEmpty()){
                                    // Only the first file is used.
                                    String path = backFiles.get(0).getPath();
                                    String name = backFiles.get(0).getName();
                                    // Base URL, path and name are joined with no separator added,
                                    // so any slashes must already be in path or name.
                                    String uri = ApiConfig.getBaseUrl()+path+name;
                                    mBackgroundView.setImageURI(uri);
                                }
                            }
                            if (menuItems.getIsSucceed()
                                    && menuItems.getObj().isJsonArray()) {
                                List<AppInfo> apps =
                                        JsonUtil.parseList(menuItems.getObj(), AppInfo.class);
                                // An extra AppInfo with only a name is added as the last menu
                                // cell. For example, seven parsed items become eight cells, two
                                // full rows of four.
                                AppInfo fakeMenu = new AppInfo();
                                fakeMenu.setAppName("全部");
                                apps.add(fakeMenu);
                                menuAdapter.setMenuItems(apps);
                            }
                            if (news.getIssucceed()) {
                                String title = news.getName();
                                // A null name keeps the previous title; the rows are still
                                // replaced.
                                if(title != null)
                                newsTitle.setText(title);
                                newsAdapter.replaceData(news.getRows());
                            }
                        },
                        error -> {
                            AppLogger.logError(error);
                            mRefreshView.finishRefresh(false);
                        },
                        () -> mRefreshView.finishRefresh(true)));
    }

    // endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login does nothing. Success re-runs the action that asked for it.
        if(requestCode == 900 && resultCode == Activity.RESULT_OK){
            openScan();
            return;
        }
        if(requestCode == 901 && resultCode == Activity.RESULT_OK){
            openPayCode();
            return;
        }
        if (requestCode == 10000) {
            // Any other result that carries data shows the scanner's "result" text as a toast.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String code = data.getStringExtra("result");
                //扫码并确认支付
                if (!NetworkUtils.checkNetwork(getActivity())){
                    ToastUtils.show(getActivity(), R.string.err_network_unaviliable);
                } else if (code.length()>5 && code.substring(0,5).equals("user:")) {
                    handleUserCode(code.substring(5, code.length()));
                } else {
                    openWebPayment(code);
                }
            } else if(data != null){
                ToastUtils.showText(getActivity(),data.getStringExtra("result"));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        mRefreshView.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccess(LogoutEvent event) {
        mRefreshView.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        mRefreshView.autoRefresh();
    }

    /**
     * 学校切换后刷新首页
     */
    public static class RefreshEvent {
    }

    private void openWebPayment(String content) {
        AccountCallback netCallback = new AccountCallback() {
            @Override
            public void onEvent(int what, int status, Object data) {
                // status 0 means the account refreshed. 2 means the token expired and leads to
                // web login. Any other value shows a load error.
                if (status == 0) {
                    // An account that is null, empty or "0" counts as no account and stops here
                    // with an error toast.
                    if (AccountManager.getInstance().getCurrentUser().getAccount() == null
                            || AccountManager.getInstance().getCurrentUser().getAccount().equals("")
                            || AccountManager.getInstance().getCurrentUser().getAccount().equals("0")) {
                        ToastUtils.show(getActivity(), R.string.error_accountList);
                        return;
                    }
                    Intent t = new Intent(getActivity(), WebOpenPaymentActivity.class);
                    String strParam = null;
                    try {
                        // The content is URL-encoded twice. For example, "a b" becomes "a+b" and
                        // then "a%2Bb", so the page receives the doubly encoded form.
                        strParam = "account="+AccountManager.getInstance().getCurrentUser().getAccount()+"&sno="
                                +AccountManager.getInstance().getCurrentUser().getUserSno()+"&content="
                                + URLEncoder.encode(URLEncoder.encode(content,"UTF-8"),"utf-8");
                        t.putExtra("param", strParam);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    startActivity(t);
                } else if (status == 2) {
                    ToastUtils.show(getActivity(), R.string.err_token_expired);
                    // 登录跳转网页
                    openActivity(WebLoginActivity.class);
                } else {
                    //设置错误信息
                    ToastUtils.show(getActivity(), R.string.err_load_data);
                }
            }
        };
        // The account is refreshed before every web payment, and the callback decides what opens
        // next.
        ActionDispatcher.getInstance().refreshAccount(netCallback);
    }

    private void handleUserCode(String s) {
    }

    private boolean isLoggedIn() {
        return false;
    }


    public void showExternalNetworkDialog() {

        // Not cancelable, so only its button closes it. It is shown through the child fragment
        // manager, which ties it to this fragment.
        final ButtonDialogFragment dialog = new ButtonDialogFragment();
        dialog.setCancelable(false);
        dialog.showMessage("", "此服务暂不支持外网访问，请连接校内网使用",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
        }, getChildFragmentManager());
    }

}
