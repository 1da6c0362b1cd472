/*
 * Robolectric tests of the home tab in MainActivity, run against a fresh StubServer with school
 * 10001 chosen. The tab shows a background picture, a menu list of five apps plus "全部", and a news
 * list made of a header, ten rows and a footer. The tests check what these show, the main_home
 * cache, the fallback to that cache, the pages and fragments opened by clicks, the dialog shown
 * when not logged in, and the refreshes triggered by events. list() lays each RecyclerView out
 * before every lookup so that view holders exist, and awaitHome polls both adapters until they are
 * full.
 */
package com.brameza.xuepay.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.event.LoginSuccessEvent;
import com.brameza.xuepay.event.LogoutEvent;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StubServer server;
    /**
     * Set by openHome; calling openHome again builds a new activity and replaces it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestSupport.chooseSchool("10001");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the home and waits for menu (5 apps + "全部") and news (header + 10 rows + footer). */
    private void openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitHome();
    }

    private void awaitHome() throws Exception {
        // The counts come straight from the adapters; 6 is five apps plus "全部", and 12 is the
        // header, ten news rows and the footer.
        TestSupport.await(() -> list(R.id.menu_view).getAdapter().getItemCount() == 6
                && list(R.id.news_view).getAdapter().getItemCount() == 12);
    }

    private RecyclerView list(int id) {
        RecyclerView view = main.findViewById(id);
        view.measure(0, 0);
        // A tall 480 by 2000 area makes holders exist for every position the tests click; a
        // position without a holder makes item() throw NullPointerException.
        view.layout(0, 0, 480, 2000);
        return view;
    }

    private View item(int id, int position) {
        return list(id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        // Runs pending main-looper work first, so any fragment switch posted by a click has taken
        // effect before the container is read.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void showsPicturesMenuAndNewsAndCachesThem() throws Exception {
        openHome();
        // hasController shows that an image request was set on the background view.
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.background_view)).hasController());
        assertEquals("校园卡充值", text(item(R.id.menu_view, 0), R.id.menu_name));
        assertEquals("全部", text(item(R.id.menu_view, 5), R.id.menu_name));
        assertEquals("校园新闻", text(item(R.id.news_view, 0), R.id.news_title));
        // A news row is a single TextView with the title and the time on two lines.
        assertEquals("图书馆延长开放时间的通知\n2024-12-16 11:00:00", ((TextView) item(R.id.news_view, 1)).getText().toString());
        assertTrue(CacheUtils.getString("main_home").contains("图书馆延长开放时间的通知"));
    }

    @Test
    public void serverDownShowsCachedHome() throws Exception {
        openHome();
        // Rewrites the cached header title so that it differs from the server's; seeing it on
        // screen proves the rows came from the cache.
        CacheUtils.put("main_home", CacheUtils.getString("main_home").replace("校园新闻", "缓存新闻"));
        server.stop();
        // RefreshEvent reloads the home; with the server stopped the load fails and the cached
        // copy is shown instead.
        EventBus.getDefault().post(new HomeFragment.RefreshEvent());
        TestSupport.await(() -> text(item(R.id.news_view, 0), R.id.news_title).equals("缓存新闻"));
        // Started again so that tearDown has a running server to stop.
        server = StubServer.start();
    }

    @Test
    public void newsMenuAndAllOpenTheirPages() throws Exception {
        openHome();
        item(R.id.news_view, 1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(MyCordovaWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("图书馆延长开放时间的通知", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("web/message?id=106"));

        item(R.id.menu_view, 1).performClick();
        page = shadowOf(main).getNextStartedActivity();
        assertEquals("消费记录", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("web/app?id=2"));

        // The sixth menu entry, "全部", switches the container to AppsFragment instead of starting
        // an activity.
        item(R.id.menu_view, 5).performClick();
        assertTrue(shown() instanceof AppsFragment);
        main.findViewById(R.id.tab_home).performClick();
        // The home views are shown again, so the test waits for both lists to fill before clicking
        // the header's all button.
        awaitHome();
        item(R.id.news_view, 0).findViewById(R.id.all).performClick();
        assertTrue(shown() instanceof NewsFragment);
    }

    @Test
    public void emptyAuthShowsExternalNetworkDialog() throws Exception {
        openHome();
        // Without a login, the home fragment shows a dialog under this tag in its child fragment
        // manager.
        assertNotNull(shown().getChildFragmentManager().findFragmentByTag("ButtonDialogFragment"));

        TestSupport.login(server, "zhangwei", "zw123456");
        // A new activity built after logging in shows no such dialog.
        openHome();
        assertNull(shown().getChildFragmentManager().findFragmentByTag("ButtonDialogFragment"));
    }

    @Test
    public void refreshesOnLoginLogoutAndSchoolChange() throws Exception {
        openHome();
        // the view goes and comes back while the fragment stays; an event in between is not its
        Fragment home = shown();
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        EventBus.getDefault().post(new LoginSuccessEvent());
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        awaitHome();
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_view);
        // Waits for any refresh started by the attach to end, so that each event in the loop can
        // be seen starting its own.
        TestSupport.await(() -> !refresh.isRefreshing());
        for (Object event : new Object[]{new LoginSuccessEvent(), new LogoutEvent(), new HomeFragment.RefreshEvent()}) {
            EventBus.getDefault().post(event);
            // Checked right after posting, before the looper runs, so the fragment must start
            // refreshing while it handles the event.
            assertTrue(refresh.isRefreshing());
            TestSupport.await(() -> !refresh.isRefreshing());
        }
    }
}
