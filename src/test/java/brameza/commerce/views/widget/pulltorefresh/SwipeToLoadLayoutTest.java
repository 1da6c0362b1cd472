/*
 * Tests pulling up past the end of the news list to load the next page. Setup opens the news tab
 * of the main activity and waits for the first page of ten items; helpers send touches to the
 * layout and scroll to the last item. The test follows the footer's text and visibility and the
 * layout's status field through a short drag, a long drag, loading and completion.
 */
package brameza.commerce.views.widget.pulltorefresh;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import brameza.commerce.R;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SwipeToLoadLayoutTest {
    private StubServer server;
    private SwipeToLoadLayout layout;
    private RecyclerView list;
    private TextView footer;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // News loads for the chosen school, so the school is set before the activity starts.
        TestSupport.chooseSchool("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToNews();
        ShadowLooper.idleMainLooper();
        layout = main.findViewById(R.id.news_load);
        list = main.findViewById(R.id.news_list);
        footer = main.findViewById(R.id.news_footer);
        // The first page holds ten items.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 10);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void touch(int action, int y) {
        // Touches go to the layout at x 100; only y changes, so a move from 400 to 380 is a
        // 20-pixel drag up.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    private void scrollToEnd() {
        // Pull-up to load only starts at the end of the list, so the last of the ten items is
        // shown first.
        list.scrollToPosition(9);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragPastFooterLoadsNextPage() throws Exception {
        scrollToEnd();
        touch(MotionEvent.ACTION_DOWN, 400);
        // A 20-pixel drag shows the footer with the pull hint.
        touch(MotionEvent.ACTION_MOVE, 380);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("上拉加载更多", footer.getText().toString());
        // let go short of the footer: nothing loads
        touch(MotionEvent.ACTION_UP, 380);
        assertEquals(0, layout.status);
        assertEquals(View.GONE, footer.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 400);
        // A 100-pixel drag passes the threshold and the hint changes to release.
        touch(MotionEvent.ACTION_MOVE, 300);
        assertEquals("释放加载更多", footer.getText().toString());
        // Releasing past the threshold starts the load, so the next short drag finds status 3 and
        // the loading text instead of resetting.
        touch(MotionEvent.ACTION_UP, 300);
        touch(MotionEvent.ACTION_DOWN, 400);
        touch(MotionEvent.ACTION_MOVE, 380);
        assertEquals(3, layout.status);
        assertEquals("正在加载…", footer.getText().toString());
        // The next page adds two items, 10 to 12; when it arrives the footer hides, reads complete
        // and status goes back to 0.
        TestSupport.await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("加载完成", footer.getText().toString());
        assertEquals(0, layout.status);
    }
}
