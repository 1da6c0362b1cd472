/*
 * Shows an alert with a title, a message and one OK button, whose click goes to the given
 * listener. showMessage stores the values before calling show, and onCreateDialog builds the
 * dialog from those fields, so they must be set before the dialog is created.
 */
package com.brameza.xuepay.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import brameza.commerce.R;

/**
 * 带一个按钮的提示对话框
 */
public class ButtonDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private DialogInterface.OnClickListener listener;

    public void showMessage(String title, String message, DialogInterface.OnClickListener listener, FragmentManager manager) {
        this.title = title;
        this.message = message;
        this.listener = listener;
        show(manager, "ButtonDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still lets the OK button dismiss the dialog.
        return new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .create();
    }
}
