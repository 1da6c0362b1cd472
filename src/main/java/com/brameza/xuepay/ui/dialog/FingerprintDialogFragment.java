/*
 * Shows a dialog that cannot be dismissed by back press and starts a fingerprint scan as soon as
 * its view exists. The outcome goes to an AuthResultListener on the parent fragment or the hosting
 * activity. One CancellationSignal, made in onCreate, is cancelled by the cancel button and again
 * in onDestroyView. cancelFlag records which of these came first, so the error callback that
 * follows a cancel stays quiet. A match reports true and dismisses. A mismatch only shows a toast
 * and keeps scanning. Any other error shows a toast, posts AuthFailureEvent, dismisses and reports
 * false.
 */
package com.brameza.xuepay.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brameza.xuepay.app.BaseDaggerDialogFragment;
import com.brameza.xuepay.util.theme.ThemeProvider;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.R;

/**
 * 指纹识别对话框
 */
public class FingerprintDialogFragment extends  BaseDaggerDialogFragment{
    @Inject
    ThemeProvider themeHelper;

    /**
     * Set in onCreate and used as the toast context, so showToast depends on onCreate having run
     * first.
     */
    private Context activity;

    @BindView(R.id.fingerprint_cancel)
    TextView mCancelView;

    private Unbinder unbinder;

    /**
     * Created once per fragment instance and shared by authenticate, cancel() and onDestroyView.
     */
    private CancellationSignal cancellationSignal;

    /**
     * 0 until the user taps cancel, then 1, or 2 when the view goes away without that tap.
     * onAuthenticationError reads it to tell a cancel apart from a real error.
     */
    private int cancelFlag = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Back press and outside touches cannot close the dialog, so the cancel button is the only
        // user path that sets cancelFlag to 1.
        setCancelable(false);

        cancellationSignal = new CancellationSignal();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xp_dialog_fragment_fingerprint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        mCancelView.setTextColor(getThemeColor());

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(getContext().getApplicationContext());
        // No CryptoObject is passed, so success only means an enrolled fingerprint matched; no key
        // is unlocked.
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                // Cancelling the signal also ends up here. The flag keeps a cancel from showing
                // the lockout message or posting AuthFailureEvent; cancel() has already reported,
                // and a view that went away otherwise reports nothing.
                if (cancelFlag == 2) {
                    return;
                }
                if(cancelFlag == 1) {
                    showToast("取消");
                    return;
                }
                else {
                    showToast("指纹错误超限，请使用账户登录");
                    EventBus.getDefault().post(new AuthFailureEvent());
                }
                // Allows state loss because this callback can arrive after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                notifyResult(false);

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                super.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                showToast("指纹验证成功");
                dismissAllowingStateLoss();
                notifyResult(true);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A single mismatch leaves the scan running, so the user can retry until the
                // framework ends it with an error.
                showToast("指纹不匹配，请重试");
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag only moves from 0, so a tap that already set 1 is kept when dismiss() later
        // destroys the view.
        if (cancelFlag == 0) {
            cancelFlag = 2;
        }
        cancellationSignal.cancel();
        unbinder.unbind();
    }

    @OnClick(R.id.fingerprint_cancel)
    void cancel() {
        // The flag must be set before cancelling, because the error callback caused by the cancel
        // reads it.
        cancelFlag = 1;
        // The result is reported here because the flag-1 branch of onAuthenticationError returns
        // without reporting.
        notifyResult(false);
        cancellationSignal.cancel();

        dismiss();
    }

    // region Utils

    private AuthResultListener findListener() {
        // The parent fragment wins over the activity. If neither implements the interface,
        // notifyResult drops the result.
        if (getParentFragment() instanceof AuthResultListener) {
            return (AuthResultListener) getParentFragment();
        } else if (getActivity() instanceof AuthResultListener) {
            return (AuthResultListener) getActivity();
        }
        return null;
    }

    private void notifyResult(boolean result) {
        AuthResultListener listener = findListener();
        if (listener != null) {
            listener.onAuthResult(result);
        }
    }

    private void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    // endregion

    // region 事件监听接口

    public interface AuthResultListener {

        void onAuthResult(boolean result);
    }

    /**
     * Empty marker posted on the default EventBus when an authentication error ends the dialog.
     */
    public static class AuthFailureEvent {

    }

    // endregion
}
