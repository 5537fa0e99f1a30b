/*
 * Shows a confirm-or-cancel prompt built from the dialog_batch_remind layout in the dialogStyle
 * theme. The three setters only store values in fields, and onCreate reads them once to fill the
 * two text views and wire the two buttons.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welmelor.service.R;

/**
 * Confirm dialog for a batch action on orders. Set the title, content and listener before show,
 * because onCreate applies them once. Without a title the layout's batch-remind title shows.
 */
public class BatchRemindDialog extends Dialog {
    private String titleMsg;
    private String content;
    private OnConfirmClickListener mConfirmClickListener;

    public BatchRemindDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_batch_remind);

        TextView tv_title = findViewById(R.id.tv_dialog_title);
        TextView tv_content = findViewById(R.id.tv_dialog_content);
        if (!TextUtils.isEmpty(titleMsg)) {
            tv_title.setText(titleMsg);
        }
        // Unlike the title, the content is set with no emptiness check, so a null or empty content
        // leaves the message view blank instead of keeping any layout text.
        tv_content.setText(content);

        findViewById(R.id.tv_dialog_cancel).setOnClickListener(view -> dismiss());
        // Confirm never dismisses the dialog, so the listener has to call dismiss when it is done;
        // cancel only dismisses and reports nothing, and a null listener leaves confirm doing
        // nothing.
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(view -> {
            if (mConfirmClickListener != null) {
                mConfirmClickListener.onConfirmClick();
            }
        });
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmClickListener(OnConfirmClickListener mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}
