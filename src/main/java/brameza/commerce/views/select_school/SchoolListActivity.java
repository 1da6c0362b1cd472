/*
 * Screen that loads the school list, lets the user filter it by name or pinyin, jump to a section
 * through the letter index, and pick a school. A pull-to-refresh (started automatically in
 * setupViews) calls loadSchools, whose callback posts private load events on RxBus; this activity
 * receives them on the main thread and fills the master list and the adapter. A tap on a row
 * arrives back here as a SchoolSelectedEvent from SchoolHolder. If the change_school extra is set,
 * the choice is saved through SchoolManager and the cache; otherwise it is returned to the caller
 * as the activity result. As a SchoolManager AccountCallback, the activity opens WebLoginActivity
 * when the school changes, and all of its Rx subscriptions share one CompositeDisposable that
 * onDestroy disposes.
 */
package brameza.commerce.views.select_school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.support.v7.widget.RxRecyclerViewAdapter;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.ui.fragment.HomeFragment;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.core.AccountCallback;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.model.SelectSchoolListInfo;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.RxBus;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.widget.IndexView;

/**
 * 选择学校
 */
public final class SchoolListActivity extends BaseActivity implements AccountCallback {
    @BindView(R.id.schools_view)
    RecyclerView schoolsView;
    @BindView(R.id.index_view)
    IndexView indexView;
    @BindView(R.id.search_view)
    EditText searchView;
    @BindView(R.id.clear_view)
    View clearView;
    @BindView(R.id.back_view)
    ImageView backView;
    @BindView(R.id.refresh_view)
    SmartRefreshLayout refreshView;
    private SchoolAdapter adapter;
    /**
     * Read from the "change_school" extra; onSchoolSelected uses it to decide between saving the
     * school in place and returning it to the caller.
     */
    private boolean changeSchool = false;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Master list from the last successful load; searches build new lists from it, and an empty
     * search hands this same list to the adapter.
     */
    private final List<School> schools = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_list_activity);
        ButterKnife.bind(this);

        // Registers onEvent for SchoolManager notifications until the matching unregister in
        // onDestroy.
        SchoolManager.getInstance().register(this);
        setupViews();
        Intent intent = getIntent();
        if (intent.hasExtra("change_school")) {
            // Left false when the extra is absent; it is only read when a school is picked, so
            // setting it after setupViews is early enough.
            changeSchool = intent.getBooleanExtra("change_school", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every bus and view subscription so that no late event reaches the views of a
        // destroyed activity.
        disposables.dispose();

        SchoolManager.getInstance().unregister(this);
    }

    private void setupViews() {
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        schoolsView.setLayoutManager(llm);

        adapter = new SchoolAdapter(getLayoutInflater());
        schoolsView.setAdapter(adapter);

        // Each pull starts a load; the spinner is stopped only by onSchoolsLoaded or onLoadFailed.
        refreshView.setOnRefreshListener(refreshLayout -> loadSchools());

        // 返回按钮
        disposables.add(RxView.clicks(backView)
                .hide()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        finish();
                    }
                }));

        // 清除搜索内容
        disposables.add(RxView.clicks(clearView)
                .hide()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        clearSearch();
                    }
                }));

        // 根据搜索内容筛选学校
        disposables.add(RxTextView.textChanges(searchView)
                .debounce(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence sequence) {
                        filterSchools(sequence);
                    }
                }));

        // 列表数据变化时更新字母index
        disposables.add(RxRecyclerViewAdapter.dataChanges(adapter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        updateIndex();
                    }
                }));

        // index的监听
        indexView.setOnIndexTouchedChangedListener(new IndexView.OnIndexTouchedChangedListener() {
            @Override
            public void onIndexTouchedChanged(String tag) {
                SparseArray<String> indexCursor = adapter.sectionIndex();
                for (int i = 0; i < indexCursor.size(); i++) {
                    String indexTag = indexCursor.valueAt(i);
                    if (indexTag != null && indexTag.equals(tag)) {
                        llm.scrollToPositionWithOffset(indexCursor.keyAt(i), 0);
                        break;
                    }
                }
            }
        });

        // Load results are posted from the request callback and handled here on the main thread,
        // where the views may be updated.
        disposables.add(RxBus.toObservable(SchoolsLoadedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SchoolsLoadedEvent>() {
                    @Override
                    public void accept(SchoolsLoadedEvent event) {
                        onSchoolsLoaded(event);
                    }
                }));

        disposables.add(RxBus.toObservable(LoadFailedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadFailedEvent>() {
                    @Override
                    public void accept(LoadFailedEvent event) {
                        onLoadFailed();
                    }
                }));

        disposables.add(RxBus.toObservable(SchoolSelectedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SchoolSelectedEvent>() {
                    @Override
                    public void accept(SchoolSelectedEvent event) {
                        onSchoolSelected(event);
                    }
                }));

        // Runs last so that the refresh listener and the bus subscriptions that handle its result
        // already exist.
        refreshView.autoRefresh();
    }


    private void updateIndex() {
        // Tags are copied in position order, so the index bar lists them in the same order as the
        // list.
        SparseArray<String> indexCursor = adapter.sectionIndex();
        List<String> indexes = new ArrayList<>();
        for (int i = 0; i < indexCursor.size(); i++) {
            indexes.add(indexCursor.valueAt(i));
        }
        indexView.setIndexes(indexes);
    }

    private void clearSearch() {
        searchView.getText().clear();
    }

    private void filterSchools(CharSequence sequence) {
        List<School> result;
        // Non-empty text shows the clear button and a filtered copy; empty text restores the
        // master list and hides the button with INVISIBLE, which keeps its layout space.
        if (sequence.length() > 0) {
            clearView.setVisibility(View.VISIBLE);
            result = searchSchools(sequence);
            adapter.setSchools(result);
        } else {
            clearView.setVisibility(View.INVISIBLE);
            adapter.setSchools(schools);
        }
    }

    private List<School> searchSchools(CharSequence sequence) {
        List<School> result = new ArrayList<>();

        for (School school : schools) {
            // Case-sensitive substring match on either field, keeping the master order; "bei"
            // matches a pinyin containing "bei" but not one containing only "Bei".
            if (school.getName().contains(sequence) || school.getPinyin().contains(sequence)) {
                result.add(school);
            }
        }

        return result;
    }

    private void onSchoolsLoaded(SchoolsLoadedEvent event) {
        // Refills the master list in place rather than replacing it, since the adapter may already
        // hold this same list object.
        schools.clear();
        schools.addAll(event.schools);

        adapter.setSchools(schools);
        // true ends the refresh as successful; onLoadFailed passes false.
        refreshView.finishRefresh(true);
    }

    private void onLoadFailed() {
        AppLogger.log("刷新学校列表失败");

        refreshView.finishRefresh(false);
    }

    private void onSchoolSelected(SchoolSelectedEvent event) {
        // In change mode the activity is not finished here; it stays open and leaves through the
        // login flow in onActivityResult or through the back button.
        if (changeSchool) {
            // 切换学校：只保存所选学校
            SchoolManager.getInstance().setSchoolId(event.school.getId());
            CacheUtils.put("select_school_id", event.school.getId());
            CacheUtils.put("School_id", event.school.getId());
            CacheUtils.put("select_school_name", event.school.getName());
            CacheUtils.put("schoolName", event.school.getName());
        } else {
            // 把所选学校作为结果返回
            Intent intent = getIntent();
            // The launching intent is reused as result data, and the school goes under two pairs
            // of keys; SelectSchoolActivity reads the TAG_ pair.
            intent.putExtra("schoolname", event.school.getName());
            intent.putExtra("schoolId", event.school.getId());
            intent.putExtra("TAG_SCHOOL_NAME", event.school.getName());
            intent.putExtra("TAG_SCHOOL_ID", event.school.getId());
            CacheUtils.put("select_school_id", event.school.getId());
            CacheUtils.put("School_id", event.school.getId());
            CacheUtils.put("select_school_name", event.school.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 344 is the request code onEvent uses for WebLoginActivity; whatever the result, the
            // activity opens MainActivity, tells HomeFragment to refresh, and finishes.
            case 344:
                startActivity(MainActivity.class);
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeFragment.RefreshEvent());

                if (resultCode == RESULT_OK) {
                    // 登录成功
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }

    }

    private void loadSchools() {
        ActionDispatcher.getInstance()
                .requestSchools((what, status, data) -> {
                    // Status 0 is treated as success with data holding the list; any other status
                    // posts a failure. Going through RxBus moves handling onto the main-thread
                    // subscriptions in setupViews.
                    if (status == 0) {
                        //noinspection unchecked
                        List<SelectSchoolListInfo> schools = (List<SelectSchoolListInfo>) data;
                        RxBus.post(new SchoolsLoadedEvent(toSchools(schools)));
                    } else {
                        RxBus.post(new LoadFailedEvent());
                    }
                });
    }


    /**
     * Private to this activity, so only loadSchools posts it and only the subscription in
     * setupViews receives it.
     */
    private static class SchoolsLoadedEvent {
        final List<School> schools;

        SchoolsLoadedEvent(List<School> schools) {
            this.schools = schools;
        }
    }

    /**
     * Marker event with no payload; its arrival alone signals a failed load.
     */
    private static class LoadFailedEvent {

    }

    /**
     * Maps each info to a School of id, name and pinyin in the same order; an empty input gives an
     * empty list.
     */
    private static List<School> toSchools(List<SelectSchoolListInfo> infos) {
        List<School> result = new ArrayList<>();

        for (SelectSchoolListInfo i : infos) {
            result.add(new School(i.getSchoolId(), i.getSchoolName(), i.getSchoolPinyin()));
        }

        return result;
    }


    @Override
    public void onEvent(int what, int status, Object data) {
        // Only the school-changed notification is handled; it starts the login screen under
        // request code 344, which onActivityResult handles.
        if (what == SchoolManager.WHAT_SCHOOL_CHANGED) {
            Intent intent = new Intent(this, WebLoginActivity.class);
            startActivityForResult(intent, 344);
        }
    }
}
