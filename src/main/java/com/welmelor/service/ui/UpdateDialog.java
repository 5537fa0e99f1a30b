/*
 * Builds the update prompt from the dialog_update layout. The setters store the message, the
 * button labels and the listeners, and onCreate copies them into the views. It then wires the
 * confirm button, and it either wires the cancel button or hides it along with its divider.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.welmelor.service.R;

/**
 * New-version dialog with scrollable release notes. Set the message, labels and listeners before
 * show, because onCreate applies them once. Without a cancel listener the cancel button is hidden,
 * so a forced update cannot be skipped.
 */
public class UpdateDialog extends Dialog {
    private String message;
    private String yesStr;
    private String noStr;
    private OnConfirmClickListener mConfirmClickListener;
    private OnCancelClickListener mCancelClickListener;

    public UpdateDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        TextView tv_content = findViewById(R.id.tv_dialog_content);
        TextView tv_confirm = findViewById(R.id.tv_dialog_confirm);
        TextView tv_cancel = findViewById(R.id.tv_dialog_cancel);
        tv_content.setText(message);
        // Lets the content view scroll by dragging when the release notes are longer than the view
        // can show.
        tv_content.setMovementMethod(new ScrollingMovementMethod());
        if (!TextUtils.isEmpty(yesStr)) {
            tv_confirm.setText(yesStr);
        }
        if (!TextUtils.isEmpty(noStr)) {
            tv_cancel.setText(noStr);
        }

        // Neither button dismisses the dialog by itself, so the listeners decide when it closes;
        // with a null confirm listener the button does nothing.
        tv_confirm.setOnClickListener(view -> {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onConfirmClick();
            }
        });
        // The cancel listener is checked only here, so setting it after the dialog has been shown
        // for the first time does not bring the button back. Hiding the divider as well leaves
        // confirm as the only button, with no separator beside it.
        if (mCancelClickListener != null) {
            tv_cancel.setOnClickListener(view -> mCancelClickListener.onCancelClick());
        } else {
            tv_cancel.setVisibility(View.GONE);
            findViewById(R.id.v_dialog_divider).setVisibility(View.GONE);
        }
    }

    public void setContentMessage(String message) {
        this.message = message;
    }

    public void setConfirmClickListener(String yesStr, OnConfirmClickListener mConfirmClickListener) {
        // An empty label keeps the layout's default.
        this.yesStr = yesStr;
        this.mConfirmClickListener = mConfirmClickListener;
    }

    /**
     * A null listener hides cancel in onCreate even when noStr is given, while an empty noStr only
     * keeps the layout's label.
     */
    public void setCancelClickListener(String noStr, OnCancelClickListener mCancelClickListener) {
        this.noStr = noStr;
        this.mCancelClickListener = mCancelClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
