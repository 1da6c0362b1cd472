/*
 * Tests the new home fragment inside the main activity against the stub server with a school
 * chosen and its name cached. A helper opens the fragment through its tab and waits until its news
 * list and last menu are filled; another idles the looper, clicks a view and returns the activity
 * it started. The tests check the title, menus and news, that leaving the tab releases the
 * fragment's views once, and where each button leads before and after login and after a language
 * switch.
 */
package brameza.commerce.views.newhome;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.cordova.MyCordovaWebViewActivity;
import com.brameza.xuepay.hwwalletnfc.ui.activity.CreateCardCardActivity;
import com.brameza.xuepay.ui.LoginActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.CacheUtils;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment3Test {
    private StubServer server;
    private MainActivity main;
    private HomeFragment3 home;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The title is read from the cached school name, which is why it is stored before the
        // activity starts.
        TestSupport.chooseSchool("10001");
        CacheUtils.put("schoolName", "北京大学");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens the new home from its tab and waits for its menus and news. */
    private void openHome3() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_home3).performClick();
        // Idling runs the pending fragment transaction so the fragment is in the container when
        // looked up.
        ShadowLooper.idleMainLooper();
        home = (HomeFragment3) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Ten news items and text on the fourth menu are the signs that both loads from the server
        // have finished.
        TestSupport.await(() -> home.contentView.getAdapter().getItemCount() == 10
                && menu(home.menu4View).length() > 0);
    }

    private static String menu(View view) {
        return ((TextView) view).getText().toString();
    }

    private Intent click(View view) {
        // Posted work is run first so the click handler is attached, and the returned intent is
        // null when nothing was started.
        ShadowLooper.idleMainLooper();
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsSchoolMenusAndNewsAndUnbindsOnce() throws Exception {
        openHome3();
        assertEquals("北京大学", home.titleTextView.getText().toString());
        assertEquals("校园卡充值", menu(home.menu1View));
        assertEquals("电费缴纳", menu(home.menu4View));
        assertEquals(10, home.contentView.getAdapter().getItemCount());

        // Switching to the other tab tears the fragment down: its view fields are cleared and its
        // binding is already unbound, so a second unbind throws IllegalStateException.
        main.findViewById(R.id.tab_home).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.homePerson);
        try {
            home.binding.unbind();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void buttonsDoWhatTheySay() throws Exception {
        openHome3();
        // Without a session the person button opens the login screen.
        assertEquals(LoginActivity.class.getName(), click(home.homePerson).getComponent().getClassName());
        assertEquals(LockSettingsActivity.class.getName(), click(home.homeSettings).getComponent().getClassName());
        Intent app = click(home.menu2View);
        assertEquals(MyCordovaWebViewActivity.class.getName(), app.getComponent().getClassName());
        // A menu opens the web container with its app's URL.
        assertTrue(app.getStringExtra("url").endsWith("web/app?id=2"));

        // The language button switches the app to English: menus are relabelled and the locale
        // changes.
        click(home.languageView);
        assertEquals("Card Recharge", menu(home.menu1View));
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());

        TestSupport.login(server, "zhangwei", "zw123456");
        // After login the card button passes the session token to the card screen.
        Intent card = click(home.homePickcard);
        assertEquals(CreateCardCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(UserMe.load().getToken(), card.getStringExtra("token"));
        // With a session the person button shows the account in a toast instead of opening the
        // login screen.
        click(home.homePerson);
        TestSupport.await(() -> "zhangwei".equals(ShadowToast.getTextOfLatestToast()));
    }
}
