/*
 * Tests choosing a school against the stub server, which lists three schools. The select screen
 * opens the list screen; picking a row returns its name and id, caches the id, and the select
 * screen then fetches that school's config before its login button may finish it. The list filters
 * by Chinese name or pinyin and has a letter index that scrolls to a section. Opened with
 * change_school, the list asks for a web login first and then opens the main screen.
 */
package brameza.commerce.views.select_school;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.xuepay.ui.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import brameza.commerce.R;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ConfigManager;
import brameza.commerce.views.WebLoginActivity;
import stubserver.StubServer;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h160dp")
public class SelectSchoolActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Starts the list screen with the given intent and waits for all three schools to load.
     */
    private static RecyclerView list(Intent intent) throws Exception {
        Activity list = Robolectric.buildActivity(SchoolListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.schools_view);
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 3);
        return rows;
    }

    private static TextView row(RecyclerView rows, int position) {
        // Running the delayed UI tasks lets the RecyclerView lay out its rows before a holder is
        // looked up; each row's view is a TextView.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return (TextView) rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // A short settle lets click handlers that post work finish before the started activity is
        // read.
        TestSupport.settle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pickedSchoolIsConfirmed() throws Exception {
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        click(select, R.id.login_view);
        // With no school chosen the login click only shows a toast and the screen stays open.
        assertFalse(select.isFinishing());    // no school yet: only the toast

        // The intent that opened the list is reused below both to build the list and as the
        // request when results are fed back.
        Intent open = click(select, R.id.select_school_view);
        RecyclerView rows = list(open);
        Activity list = (Activity) rows.getContext();
        // Rows are ordered by pinyin initials B, Q, Z, so the school starting with B comes first.
        assertEquals("北京大学", row(rows, 0).getText().toString());    // sorted by pinyin
        // Picking row 1 finishes the list with that school's name and id and caches the id.
        row(rows, 1).performClick();
        TestSupport.await(list::isFinishing);
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("清华大学", picked.getStringExtra("TAG_SCHOOL_NAME"));
        assertEquals("10003", picked.getStringExtra("TAG_SCHOOL_ID"));
        assertEquals("10003", CacheUtils.getString("School_id"));

        // a school that the server doesn't know: the loading dialog closes again
        shadowOf(select).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("TAG_SCHOOL_ID", "99999"));
        TestSupport.await(() -> !select.loadingDialog.isShowing());
        shadowOf(select).receiveResult(open, Activity.RESULT_OK, picked);
        // Feeding back the real pick fetches config for that id.
        TestSupport.await(() -> ConfigManager.getInstance().getConfig("10003") != null);
        TestSupport.settle(500);
        // Only once the config is loaded does the login button finish the select screen, with
        // RESULT_OK and web set to true.
        select.findViewById(R.id.login_view).performClick();
        TestSupport.await(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("web", false));
    }

    @Test
    public void listFiltersByNameAndPinyinAndIndexJumps() throws Exception {
        RecyclerView rows = list(new Intent());
        Activity list = (Activity) rows.getContext();
        EditText search = list.findViewById(R.id.search_view);
        // "qinghua" matches the school by its pinyin, leaving one row.
        search.setText("qinghua");
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 1 && row(rows, 0).getText().toString().equals("清华大学"));
        search.setText("浙江");
        TestSupport.await(() -> row(rows, 0).getText().toString().equals("浙江大学"));
        // Clearing the search restores all three rows.
        list.findViewById(R.id.clear_view).performClick();
        TestSupport.await(() -> rows.getAdapter().getItemCount() == 3);

        View index = list.findViewById(R.id.index_view);    // B Q Z: touch Z
        // The arguments are down time, event time, action, x, y and meta state; y at the bottom
        // edge hits the last letter, Z.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, index.getHeight() - 1, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        // Jumping to Z scrolls until its row, position 2, is fully visible.
        assertEquals(2, ((LinearLayoutManager) rows.getLayoutManager()).findLastCompletelyVisibleItemPosition());
    }

    @Test
    public void changeSchoolAsksForWebLogin() throws Exception {
        // With change_school the list does not return a pick; it asks for a web login.
        RecyclerView rows = list(new Intent().putExtra("change_school", true));
        Activity list = (Activity) rows.getContext();
        // Picking row 0 starts the web login, keeps the list open and caches that school's id.
        row(rows, 0).performClick();
        TestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(list.isFinishing());
        assertEquals("10001", CacheUtils.getString("School_id"));
        // A successful login result makes the list open the main screen and finish.
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());

        // a later list opened for a pick, in the same process, returns the school
        RecyclerView pick = list(new Intent());
        row(pick, 1).performClick();
        TestSupport.await(((Activity) pick.getContext())::isFinishing);
    }
}
