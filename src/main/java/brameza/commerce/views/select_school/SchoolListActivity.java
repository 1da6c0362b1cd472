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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brameza.commerce.R;
import brameza.commerce.core.AccountCallback;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.model.SelectSchoolListInfo;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.RxBus;
import brameza.commerce.views.BaseActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.WebLoginActivity;
import brameza.commerce.views.home.HomeFragment;
import brameza.commerce.views.widget.IndexView;

/**
 * 选择学校
 */
public final class SchoolListActivity extends BaseActivity implements AccountCallback {
    @BindView
    RecyclerView schoolsView;
    @BindView
    IndexView indexView;
    @BindView
    EditText searchView;
    @BindView
    View clearView;
    @BindView
    ImageView backView;
    @BindView
    SmartRefreshLayout refreshView;
    private SchoolAdapter adapter;
    private static boolean changeSchool = false;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<School> schools = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_list_activity);
        ButterKnife.bind(this);

        SchoolManager.getInstance().register(this);
        setupViews();
        Intent intent = getIntent();
        if (intent.hasExtra("change_school")) {
            changeSchool = intent.getBooleanExtra("change_school", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();

        SchoolManager.getInstance().unregister(this);
    }

    private void setupViews() {
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        schoolsView.setLayoutManager(llm);

        adapter = new SchoolAdapter(getLayoutInflater());
        schoolsView.setAdapter(adapter);

        refreshView.a((com.scwang.smartrefresh.layout.c.c_2) refreshLayout -> loadSchools());

        // 返回按钮
        disposables.a(com.jakewharton.rxbinding2.a.a_2.a(backView)
                .g()
                .c(500L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        finish();
                    }
                }));

        // 清除搜索内容
        disposables.a(com.jakewharton.rxbinding2.a.a_2.a(clearView)
                .g()
                .c(500L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        clearSearch();
                    }
                }));

        // 根据搜索内容筛选学校
        disposables.a(com.jakewharton.rxbinding2.b.a_2.a(searchView)
                .d(300L, TimeUnit.MILLISECONDS)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence sequence) {
                        filterSchools(sequence);
                    }
                }));

        // 列表数据变化时更新字母index
        disposables.a(com.jakewharton.rxbinding2.support.v7.a.b_2.a(adapter)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<Object>() {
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

        disposables.a(RxBus.toObservable(SchoolsLoadedEvent.class)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<SchoolsLoadedEvent>() {
                    @Override
                    public void accept(SchoolsLoadedEvent event) {
                        onSchoolsLoaded(event);
                    }
                }));

        disposables.a(RxBus.toObservable(LoadFailedEvent.class)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<LoadFailedEvent>() {
                    @Override
                    public void accept(LoadFailedEvent event) {
                        onLoadFailed();
                    }
                }));

        disposables.a(RxBus.toObservable(SchoolSelectedEvent.class)
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer<SchoolSelectedEvent>() {
                    @Override
                    public void accept(SchoolSelectedEvent event) {
                        onSchoolSelected(event);
                    }
                }));

        refreshView.k();
    }


    private void updateIndex() {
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
            if (school.getName().contains(sequence) || school.getPinyin().contains(sequence)) {
                result.add(school);
            }
        }

        return result;
    }

    private void onSchoolsLoaded(SchoolsLoadedEvent event) {
        schools.clear();
        schools.addAll(event.schools);

        adapter.setSchools(schools);
        refreshView.g(true);
    }

    private void onLoadFailed() {
        e.a.a_2.c("刷新学校列表失败");

        refreshView.g(false);
    }

    private void onSchoolSelected(SchoolSelectedEvent event) {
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
            case 344:
                startActivity(MainActivity.class);
                org.greenrobot.eventbus.c_2.a().d(new HomeFragment.RefreshEvent());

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
                    if (status == 0) {
                        //noinspection unchecked
                        List<SelectSchoolListInfo> schools = (List<SelectSchoolListInfo>) data;
                        RxBus.post(new SchoolsLoadedEvent(toSchools(schools)));
                    } else {
                        RxBus.post(new LoadFailedEvent());
                    }
                });
    }


    private static class SchoolsLoadedEvent {
        final List<School> schools;

        SchoolsLoadedEvent(List<School> schools) {
            this.schools = schools;
        }
    }

    private static class LoadFailedEvent {

    }

    private static List<School> toSchools(List<SelectSchoolListInfo> infos) {
        List<School> result = new ArrayList<>();

        for (SelectSchoolListInfo i : infos) {
            result.add(new School(i.getSchoolId(), i.getSchoolName(), i.getSchoolPinyin()));
        }

        return result;
    }


    @Override
    public void onEvent(int what, int status, Object data) {
        if (what == 7) {
            Intent intent = new Intent(this, WebLoginActivity.class);
            startActivityForResult(intent, 344);
        }
    }
}
