package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.R;

/**
 * Asks for the reason to stop an order. Set the title and listener before show, because onCreate
 * applies them once.
 */
public class StopDialog extends Dialog {
    private String title;
    private OnConfirmClickListener mOnConfirmClickListener;

    public StopDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stop);

        TextView tv_title = findViewById(R.id.tv_dialog_title);
        EditText et_reason = findViewById(R.id.et_dialog_reason);
        tv_title.setText(title);

        findViewById(R.id.tv_dialog_cancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(view -> {
            // The typed reason is passed as it is, possibly empty; confirm never dismisses by itself.
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onConfirmClick(et_reason.getText().toString().trim());
            }
        });
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener mOnConfirmClickListener) {
        this.mOnConfirmClickListener = mOnConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(String reason);
    }
}
