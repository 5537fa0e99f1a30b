/*
 * Confirm/cancel dialog with an optional message. The setters only store the message, its text
 * size and the button labels and listeners. initData applies them when onCreate runs on the first
 * show(), so they must be set before that. Confirm only calls its listener and does not close the
 * dialog. Cancel calls its listener if one is set, and otherwise dismisses.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welmelor.service.R;

public class CommonDialog extends Dialog {
    private String message;
    private int textSize;
    private String yesStr;
    private String noStr;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView tv_message;

    private OnConfirmClickListener mConfirmClickListener;
    private OnCancelClickListener mCancelClickListener;

    public CommonDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_common);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
    }

    private void initData() {
        // A null or empty message hides the message view entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        } else {
            tv_message.setVisibility(View.GONE);
        }

        // A textSize of 0 keeps the layout's size. Other values go to TextView.setTextSize, which
        // reads them as sp.
        if (textSize != 0) {
            tv_message.setTextSize(textSize);
        }

        // A null or empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(yesStr)) {
            tv_confirm.setText(yesStr);
        }

        if (!TextUtils.isEmpty(noStr)) {
            tv_cancel.setText(noStr);
        }
    }


    private void initEvent() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no confirm listener the button does nothing. A listener that wants the
                // dialog closed must call dismiss itself.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onConfirmClick();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancel listener takes over closing. Without one the dialog just dismisses.
                if (mCancelClickListener != null) {
                    mCancelClickListener.onCancelClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setContentMessage(String message, int textSize) {
        this.message = message;
        this.textSize = textSize;
    }

    public void setContentMessage(String message) {
        this.message = message;
    }

    public void setConfirmClickListener(String yesStr, OnConfirmClickListener mConfirmClickListener) {
        // An empty label leaves any earlier label in place, but the listener is always replaced,
        // even by null.
        if (!TextUtils.isEmpty(yesStr)) {
            this.yesStr = yesStr;
        }
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public void setCancelClickListener(String noStr, OnCancelClickListener mCancelClickListener) {
        // Same rule as for confirm: an empty label keeps the earlier one, and the listener is
        // always overwritten.
        if (!TextUtils.isEmpty(noStr)) {
            this.noStr = noStr;
        }
        this.mCancelClickListener = mCancelClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
