/*
 * Dialog for typing or stepping a cart quantity, kept between 1 and the stock (at least 1). The
 * plus and minus buttons change num and rewrite the text field. That rewrite goes back through the
 * TextWatcher, which clamps the value and writes it back when it is out of range. Confirm passes
 * the field's text to OnConfirmClickListener and leaves it to that listener to dismiss. setNum
 * must be called before the first show(), because onCreate reads num to fill the field.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welmelor.service.R;

public class CartCounterDialog extends Dialog {
    /**
     * Current quantity. It is seeded by setNum and then kept in step with valid input by the
     * TextWatcher.
     */
    private int num;
    /**
     * Upper bound read on every text change, so a change takes effect on the next edit.
     */
    private int stockNum;
    private ImageView iv_add;
    private ImageView iv_sub;
    private EditText et_counter;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private OnConfirmClickListener mConfirmClickListener;
    private OnCancelClickListener mCancelClickListener;

    public CartCounterDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initView looks up children, and initView must run
        // before initData, which writes into et_counter.
        setContentView(R.layout.dialog_cart_counter);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        iv_add = (ImageView) findViewById(R.id.iv_cart_add);
        iv_sub = (ImageView) findViewById(R.id.iv_cart_sub);
        et_counter = (EditText) findViewById(R.id.et_dialog_counter);
        tv_confirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_dialog_cancel);
    }


    private void initData() {
        updateNum();
    }

    private void initEvent() {
        iv_add.setOnClickListener(view -> {
            // There is no bound check here. For example, with stock 5 and num 5, num becomes 6,
            // and the setText in updateNum fires the watcher, which resets num to 5 and shows the
            // toast.
            num++;
            updateNum();
        });
        iv_sub.setOnClickListener(view -> {
            // From num 1 this yields 0, which the watcher turns back into 1.
            num--;
            updateNum();
        });

        et_counter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numTmp = s.toString().trim();
                // An empty field is left as is so the user can clear it and type anew. num keeps
                // its last value.
                if (ObjectUtils.isEmpty(numTmp)) {
                    return;
                }
                int number = Integer.valueOf(numTmp);
                // Example: with stock 5, input 8 becomes 5 with a toast, and input 0 becomes 1.
                // With stock 0 the top is 1 as well. In-range input becomes num, from which the
                // buttons step.
                int max = Math.max(stockNum, 1);
                if (number < 1) {
                    num = 1;
                    updateNum();
                } else if (number > max){
                    num = max;
                    updateNum();
                    ToastUtils.showShort(R.string.can_not_beyond_max_stock);
                } else {
                    num = number;
                }
            }
        });

        // 确认
        tv_confirm.setOnClickListener((view) -> {
            // With no confirm listener the tap does nothing and the dialog stays open.
            if (mConfirmClickListener != null) {
                String numTmp = et_counter.getText().toString().trim();
                if (TextUtils.isEmpty(numTmp)) {
                    ToastUtils.showShort(R.string.please_input_stock_out_num);
                    return;
                }
                // The value comes from the field's text, which the watcher has already clamped,
                // rather than from num.
                mConfirmClickListener.onConfirmClick(Integer.valueOf(numTmp));
            }
        });

        // 取消
        tv_cancel.setOnClickListener(view -> {
            // Without a cancel listener the dialog closes itself. With one, closing is up to that
            // listener.
            if (mCancelClickListener != null) {
                mCancelClickListener.onCancelClick();
            } else {
                dismiss();
            }
        });
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    private void updateNum() {
        // setText triggers afterTextChanged, so each call here is validated again.
        et_counter.setText(String.valueOf(num));
        // Moves the cursor to the end of the new text so typing continues after the digits.
        et_counter.setSelection(et_counter.getText().toString().trim().length());
    }

    public void setConfirmClickListener(OnConfirmClickListener mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(int number);
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }
}
