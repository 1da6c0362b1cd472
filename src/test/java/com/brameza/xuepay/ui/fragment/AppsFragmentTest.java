/*
 * Robolectric tests of the apps tab in MainActivity, run against a fresh StubServer with school
 * 10001 chosen. Each test either logs in first or deliberately does not, then opens the tab and
 * waits for the grouped RecyclerView to settle. The adapter's rows are flattened by rows() into
 * one comma-separated string, which is compared with the constants below. When logged in, the
 * expected rows are the favourites followed by the service groups. With a revoked token, or no
 * login at all, the expected rows are the flat list of all apps. When the server is down, the
 * expected rows are whatever sits in the main_app cache.
 */
package com.brameza.xuepay.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.entity.AppEntity;
import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.activity.ManageAppsActivity;
import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.adapter.AppsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
    /**
     * Expected rows in the form rows() produces: "#" marks a group title, and every entry,
     * including the last, ends with a comma, so constants can be joined directly, as in FAVOURITES
     * + GROUPS.
     */
    private static final String FAVOURITES = "#我的应用,校园卡充值,消费记录,电费缴纳,";
    private static final String GROUPS = "#校园卡服务,校园卡充值,消费记录,挂失解挂,校园网缴费,"
            + "#学习生活,电费缴纳,图书馆,课程表,门禁开门,";
    /**
     * The same eight app names that appear in GROUPS, with no titles;
     * savedFavouritesShowAfterRefresh relies on this count when it waits for eight checkboxes.
     */
    private static final String ALL = "校园卡充值,消费记录,挂失解挂,电费缴纳,图书馆,课程表,校园网缴费,门禁开门,";

    private StubServer server;
    /**
     * Set by openApps and read by the helpers; it stays null until a test calls openApps.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Done before any activity is built, so MainActivity starts with this school already
        // chosen.
        TestSupport.chooseSchool("10001");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the apps tab the way the user does. */
    private void openApps() {
        // setup() takes the activity through create, start and resume, so the tab views exist for
        // the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_apps).performClick();
    }

    /** Waits until the refresh has ended with the given rows ("#" marks a group title). */
    private void awaitRows(String rows) throws Exception {
        // The checks run in this order because the list may not exist yet, and a refresh still
        // running could change the rows; equal rows only count once refreshing has stopped.
        TestSupport.await(() -> main.findViewById(R.id.apps_rv_group) != null
                && !((SmartRefreshLayout) main.findViewById(R.id.apps_refresh)).isRefreshing()
                && rows(main.findViewById(R.id.apps_rv_group)).equals(rows));
    }

    private static String rows(RecyclerView view) {
        // Assumes an AppsAdapter; any other adapter fails here with ClassCastException.
        AppsAdapter adapter = (AppsAdapter) view.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AppEntity entity = adapter.getEntity(i);
            // A title entity with title T adds "#T,", and an app adds its name plus a comma, so a
            // title followed by one app renders as "#T,name,".
            text.append(entity.isApp ? entity.getAppName() : "#" + entity.getTitle()).append(',');
        }
        return text.toString();
    }

    @Test
    public void showsFavouritesThenServiceGroupsAndCachesThem() throws Exception {
        TestSupport.login(server, "zhangwei", "zw123456");
        openApps();
        awaitRows(FAVOURITES + GROUPS);

        RecyclerView view = main.findViewById(R.id.apps_rv_group);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) view.getLayoutManager()).getSpanSizeLookup();
        // The title row at position 0 is expected to take 4 spans, while the app at position 1
        // takes one.
        assertEquals(4, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        // The grouped result is also written to the main_app cache, which the favourites title
        // inside it shows.
        assertTrue(CacheUtils.getString("main_app").contains("我的应用"));
    }

    @Test
    public void invalidTokenShowsSearchListUntilLoginSuccess() throws Exception {
        TestSupport.login(server, "zhangwei", "zw123456");
        // The session stays stored on the device, but the server no longer accepts it, so the
        // fragment's load is refused.
        server.revokeTokens();
        openApps();
        awaitRows(ALL);
        // the view goes and comes back while the fragment stays
        Fragment apps = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // commitNow applies each transaction synchronously, so the next awaitRows reads the
        // rebuilt view, which must still show ALL without any new login.
        main.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        awaitRows(ALL);

        TestSupport.login(server, "zhangwei", "zw123456");
        // The new login alone changes nothing on screen; the posted event is what makes the
        // fragment reload and replace the flat list with groups.
        EventBus.getDefault().post(new LoginSuccessEvent());
        awaitRows(FAVOURITES + GROUPS);
    }

    @Test
    public void serverFailureShowsCache() throws Exception {
        TestSupport.login(server, "zhangwei", "zw123456");
        openApps();
        awaitRows(FAVOURITES + GROUPS);

        AppEntity cached = new AppEntity();
        cached.setTitle("缓存");
        // A cached list holding one title and no apps, so the rows "#缓存," can only come from the
        // cache, never from the server.
        CacheUtils.put("main_app", Collections.singletonList(cached));
        server.stop();
        // With the server stopped, the reload triggered by the event fails and the fragment shows
        // the cached main_app list.
        EventBus.getDefault().post(new LoginSuccessEvent());
        awaitRows("#缓存,");
        // Started again so that tearDown has a running server to stop.
        server = StubServer.start();
    }

    @Test
    public void searchFindsAppsByNameAndOpensThem() throws Exception {
        // No login here, so the flat ALL list is the one shown.
        openApps();
        awaitRows(ALL);
        main.findViewById(R.id.apps_search).performClick();
        // Robolectric only records the started intent, so the test builds SearchActivity from it
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        ((EditText) search.findViewById(R.id.search_input)).setText("图书");
        RecyclerView results = search.findViewById(R.id.search_results);
        TestSupport.await(() -> rows(results).equals("图书馆,"));
        // RecyclerView creates view holders only during layout; laying it out on a 480 by 800 area
        // gives the first result a holder to click.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(MyCordovaWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("web/app?id=5"));
    }

    @Test
    public void savedFavouritesShowAfterRefresh() throws Exception {
        TestSupport.login(server, "zhangwei", "zw123456");
        openApps();
        awaitRows(FAVOURITES + GROUPS);
        main.findViewById(R.id.apps_manage).performClick();
        // Manage is started for a result, so the request intent is kept and used again below when
        // the result is handed back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class, intent).setup().get();

        LinearLayout list = manage.findViewById(R.id.manage_list);
        TestSupport.await(() -> list.getChildCount() == 8);
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            checked.append(box.isChecked() ? box.getText() + "," : "");
        }
        assertEquals("校园卡充值,消费记录,电费缴纳,", checked.toString());
        // With the boxes in the order of ALL, clicking box 1 unchecks 消费记录 and clicking box 4
        // checks 图书馆, which leaves 校园卡充值, 电费缴纳 and 图书馆 selected.
        list.getChildAt(1).performClick();
        list.getChildAt(4).performClick();
        manage.findViewById(R.id.manage_save).performClick();
        TestSupport.await(manage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());

        // Robolectric does not pass results between activities on its own; receiveResult delivers
        // RESULT_OK to MainActivity, and the favourites are expected to reload.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        awaitRows("#我的应用,校园卡充值,电费缴纳,图书馆," + GROUPS);
    }
}
