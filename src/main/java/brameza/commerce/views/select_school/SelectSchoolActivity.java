/*
 * Start screen where the user chooses a school and confirms it. The select button opens
 * SchoolListActivity for a result. The returned id goes to SchoolManager.setSchoolId while a
 * loading dialog shows, and onEvent, on a successful WHAT_PROFILE, asks ConfigManager to load the
 * config; configListener then marks it loaded and closes the dialog. The login button calls
 * confirmSchool, which requires a chosen school, a school id in ApiConfig and an available config
 * before it stores the id and returns RESULT_OK. The title and button colours come from the school
 * profile's view config, applied once at creation.
 */
package brameza.commerce.views.select_school;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;

import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import logging.core.AppLogger;

import brameza.commerce.R;
import brameza.commerce.core.AccountCallback;
import brameza.commerce.core.SchoolManager;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppConfig;
import brameza.commerce.component.LoadingDialog;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.model.ViewConfig;
import brameza.commerce.utils.CacheUtils;
import brameza.commerce.utils.ConfigManager;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseActivity;

public final class SelectSchoolActivity  extends BaseActivity implements AccountCallback {

    @BindView(R.id.bg_card_view) CardView bgCardView;
    @BindView(R.id.fg_card_view) CardView fgCardView;
    @BindView(R.id.select_school_view) Button selectSchoolView;
    @BindView(R.id.login_view) Button loginView;
    /**
     * Corner radius in pixels, used for the coloured login button background.
     */
    @BindDimen(R.dimen.login_view_corner) int loginViewCorner;

    /**
     * Set only from SchoolListActivity's result; confirmSchool requires both schoolName and
     * schoolId to be non-blank.
     */
    private String schoolName;
    private String schoolId;
    public LoadingDialog loadingDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by configListener whatever the load status; it lets confirmSchool go on even when
     * ConfigManager returns no config for the id.
     */
    private boolean configLoaded = false;

    /**
     * Any callback counts as finished, since status is not inspected; it also closes the dialog
     * shown in onActivityResult.
     */
    private AccountCallback configListener = new AccountCallback() {
        @Override
        public void onEvent(int what, int status, Object data) {
            configLoaded = true;
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_school_activity);
        loadingDialog = new LoadingDialog(this);
        ButterKnife.bind(this);
        // Needed so that onEvent receives WHAT_PROFILE after a school is chosen.
        SchoolManager.getInstance().register(this);
        // Runs after ButterKnife.bind because it uses the bound card, the bound button and
        // loginViewCorner.
        applyTitleStyle();
        disposables.add(RxView.clicks(selectSchoolView)
                .hide()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        openSchoolList();
                    }
                }));

        disposables.add(RxView.clicks(loginView)
                .hide()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        confirmSchool();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        SchoolManager.getInstance().unregister(this);
        super.onDestroy();
        disposables.dispose();
    }

    private void applyTitleStyle() {
        SchoolProfileModel schoolProfileModel = SchoolManager.getInstance().schoolProfile;
        // Returns early when the profile, its view config or its colour is missing, leaving the
        // layout's default colours.
        if (schoolProfileModel == null) {
            return;
        }

        ViewConfig viewConfig = schoolProfileModel.getViewconfig();
        if (viewConfig == null) {
            return;
        }

        String titleColor = viewConfig.getTitle_backgroundcolor();
        if (!TextUtils.isEmpty(titleColor)) {
            try {
                // parseColor throws on an unrecognised string such as "blue-ish"; the catch logs
                // it, and no colour is applied because the throw comes before any setter.
                int color = Color.parseColor(titleColor);
                bgCardView.setCardBackgroundColor(color);

                // The login button gets its own rounded rectangle in the same colour, so its
                // corners follow login_view_corner.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(color);
                gradientDrawable.setCornerRadius(loginViewCorner);
                loginView.setBackground(gradientDrawable);
            } catch (Throwable throwable) {
                AppLogger.error(throwable, "");
            }

        }
    }


    private void openSchoolList() {
        // 777 is matched in onActivityResult to read the chosen school.
        startActivityForResult(new Intent(this, SchoolListActivity.class), 777);
    }


    private void confirmSchool() {

        // Trimming makes a whitespace-only name or id count as no selection.
        if (schoolName == null || schoolName.trim().isEmpty() || schoolId == null || schoolId.trim().isEmpty()) {
            // 没有选中学校，提示
            ToastUtils.show(this,"");
            return;
        }

        //校验学校id是否能用
        String schoolId = ApiConfig.getSchoolId();
        if (schoolId == null || "".equals(schoolId)) {
            ToastUtils.show(this, R.string.err_wrong_config);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Checks the chosen id (the field); confirmation waits until ConfigManager has a config
        // for it or configListener has fired.
        if (ConfigManager.getInstance().getConfig(this.schoolId) == null && !configLoaded) {  //等待一下
            ToastUtils.show(this, "正在获取配置信息，请稍后...", Toast.LENGTH_SHORT);
            return;
        }

        CrashReport.setUserId("");
        // The school id is saved under School_id; the result itself carries only the "web" flag.
        CacheUtils.put("School_id", this.schoolId);
        Intent data = new Intent();
        data.putExtra("web", true);
        setResult(RESULT_OK, data);
        finish();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 777:
                // A cancelled or empty result keeps the previous selection.
                if (resultCode == RESULT_OK && data != null) {
                    schoolId = data.getStringExtra("TAG_SCHOOL_ID");
                    schoolName = data.getStringExtra("TAG_SCHOOL_NAME");
                    // A missing name leaves the button text unchanged, but the id is still sent to
                    // SchoolManager.
                    if (schoolName != null) {
                        selectSchoolView.setText(schoolName);
                        CacheUtils.put("schoolName", schoolName);
                        AppConfig.setSchoolName(schoolName);
                    }

                    // The dialog stays up until onEvent or configListener dismisses it.
                    loadingDialog.show();
                    SchoolManager.getInstance().setSchoolId(schoolId);
                }
                break;
        }
    }


    @Override
    public void onEvent(int what, int status, Object data) {
        // Only WHAT_PROFILE is handled: status 0 goes on to load the config, status 1 shows the
        // load-data error, and any other non-zero status shows the network error.
        switch (what) {
            case SchoolManager.WHAT_PROFILE:
                if(status == 0){
                    String schoolId = ApiConfig.getSchoolId();
                    if (schoolId == null || "".equals(schoolId)) {
                        loadingDialog.dismiss();
                        ToastUtils.show(this, R.string.err_wrong_config);
                    } else {
                        // Loads the config for the id cached under School_id, which
                        // SchoolListActivity writes when it returns a selection; the dialog stays
                        // up until configListener fires.
                        ConfigManager.getInstance().loadConfig(CacheUtils.get("School_id"), configListener);
                    }
                }else {
                    loadingDialog.dismiss();
                    if (status == 1) {
                        ToastUtils.show(this, R.string.err_load_data);
                    } else {
                        ToastUtils.show(this, R.string.error_network);
                    }
                }
        }
    }

}
