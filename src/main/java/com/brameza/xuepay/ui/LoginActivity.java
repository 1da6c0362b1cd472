/*
 * Logs in with user name, password and captcha. The captcha image is fetched when the screen opens
 * and each time it is tapped. login checks that no field is empty, then calls the server with the
 * stored token. On success it saves the login through ActionDispatcher, posts LoginSuccessEvent,
 * sets RESULT_OK and finishes. A server refusal shows the server's message, clears the code and
 * fetches a new captcha; network errors only show a toast.
 */
package com.brameza.xuepay.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.brameza.xuepay.api.ApiService;
import com.brameza.xuepay.event.LoginSuccessEvent;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.R;
import brameza.commerce.core.ActionDispatcher;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PermissionUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.BaseDaggerActivity;

/**
 * 账号登录：用户名、密码和验证码，成功后保存会话并返回RESULT_OK
 */
public class LoginActivity extends BaseDaggerActivity {
    @Inject
    ApiService apiService;

    private EditText userView;
    private EditText pwdView;
    private EditText codeView;
    private ImageView codeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userView = findViewById(R.id.login_user);
        pwdView = findViewById(R.id.login_pwd);
        codeView = findViewById(R.id.login_code);
        codeImage = findViewById(R.id.login_code_image);
        codeImage.setOnClickListener(v -> loadCode());
        findViewById(R.id.login_submit).setOnClickListener(v -> login());
        // codeImage is found before this call because the callback draws into it.
        loadCode();
    }

    /**
     * 登录成功关闭时不再应答权限请求：打开登录页的页面（如扫一扫）自己请求，否则会打开两次
     */
    @Override
    public void onNeedPermission(PermissionUtils.PermissionRequest request) {
        if (!isFinishing()) {
            super.onNeedPermission(request);
        }
    }

    /**
     * 获取新的验证码图片
     */
    private void loadCode() {
        apiService.getValidateCode("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Reads the whole response body and decodes it as a bitmap; this runs on the
                    // main thread after observeOn.
                    byte[] bytes = body.bytes();
                    codeImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }, error -> ToastUtils.show(this, R.string.error_network));
    }

    private void login() {
        // User name and code are trimmed but the password is not, so spaces in a password are
        // kept.
        String user = userView.getText().toString().trim();
        String pwd = pwdView.getText().toString();
        String code = codeView.getText().toString().trim();
        // Any empty field stops before a request; for example, a user name of only spaces trims to
        // empty.
        if (user.isEmpty() || pwd.isEmpty() || code.isEmpty()) {
            ToastUtils.show(this, R.string.login_empty);
            return;
        }
        apiService.login(UserMe.load().getToken(), user, pwd, "", code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getIsSucceed()) {
                        // The login is saved before the event is posted, so subscribers reacting
                        // to LoginSuccessEvent can read the new session.
                        ActionDispatcher.getInstance().saveLogin(response.getObj().getAsJsonObject());
                        EventBus.getDefault().post(new LoginSuccessEvent());
                        // The result is set before finish, so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(this, response.getMsg());
                        // Clearing the typed code and fetching a new image means the next attempt
                        // uses a fresh captcha.
                        codeView.setText("");
                        loadCode();
                    }
                }, error -> ToastUtils.show(this, R.string.error_network));
    }
}
