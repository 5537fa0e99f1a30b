package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.R;

/**
 * Asks for the stock-out quantity of one scanned goods. Set the name and listener before show,
 * because onCreate applies them once.
 */
public class StockOutDialog extends Dialog {
    private String goodsName;
    private OnConfirmClickListener mConfirmClickListener;

    public StockOutDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stock_out);

        TextView tv_name = findViewById(R.id.tv_dialog_goods_name);
        EditText et_num = findViewById(R.id.et_dialog_num);
        tv_name.setText(goodsName);

        findViewById(R.id.tv_dialog_cancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(view -> {
            if (mConfirmClickListener == null) {
                return;
            }
            // The field takes at most three digits; empty input is reported as 0 and the listener
            // decides what to do with it. Confirm never dismisses by itself.
            String num = et_num.getText().toString().trim();
            mConfirmClickListener.onConfirmClick(num.isEmpty() ? 0 : Integer.parseInt(num));
        });
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setConfirmClickListener(OnConfirmClickListener mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(int value);
    }
}
