/*
 * A bottom-anchored payment sheet that shows an amount and lets the user choose between two
 * payment methods before confirming. Call setMoney before the dialog is first shown, because
 * onCreate copies the amount into the text view only once. The choice is held in isAlipay, which
 * starts on the first option; tapping either icon sets it and redraws both icons, and the pay
 * button reports it to the listener. The dialog closes through its close icon, not through an
 * outside touch or the back key.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.service.R;

public class PayDialog extends Dialog {

    private ImageView iv_pay_cancel;
    private ImageView iv_alipay, iv_wechat;
    private TextView tv_money, tv_pay;

    private boolean isAlipay = true;
    private OnClickListener mOnClickListener;

    private String money;

    public PayDialog(Context context) {
        super(context, R.style.payDialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);

        Window window = getWindow();
        // Clearing the decor view padding lets the MATCH_PARENT width reach the screen edges
        // instead of keeping the window background's inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        iv_pay_cancel = findViewById(R.id.iv_pay_cancel);
        tv_money = findViewById(R.id.tv_pay_money);
        iv_alipay = findViewById(R.id.iv_alipay);
        iv_wechat = findViewById(R.id.iv_wechat);
        tv_pay = findViewById(R.id.tv_pay);
    }

    private void initData() {
        tv_money.setText(money);
        // Drawing the icons once here makes the first frame match the default isAlipay value
        // before any tap.
        changPayType();
    }

    public void setMoney(String money) {
        this.money = money;
    }

    private void initEvent() {
        iv_alipay.setOnClickListener(view -> {
            isAlipay = true;
            changPayType();
        });
        iv_wechat.setOnClickListener(view -> {
            isAlipay = false;
            changPayType();
        });
        iv_pay_cancel.setOnClickListener(view -> {
            dismiss();
        });
        tv_pay.setOnClickListener(view -> {
            // With no listener set, the pay button does nothing. The dialog stays open after
            // confirming, so closing it is up to the listener.
            if (mOnClickListener != null) {
                mOnClickListener.onConfirmClick(isAlipay);
            }
        });
    }

    private void changPayType() {
        // Exactly one icon shows as selected: when isAlipay is true the first icon gets
        // ic_pay_selected and the second ic_pay_normal, and the reverse when it is false.
        iv_alipay.setImageResource(isAlipay ? R.drawable.ic_pay_selected : R.drawable.ic_pay_normal);
        iv_wechat.setImageResource(isAlipay ? R.drawable.ic_pay_normal : R.drawable.ic_pay_selected);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {

        void onConfirmClick(boolean isAlipay);
    }
}
