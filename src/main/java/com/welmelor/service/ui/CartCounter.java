/*
 * Cart quantity control with minus and plus buttons and a number label. The buttons only report
 * taps through OnNumberListener and never change the count themselves. Tapping the label opens a
 * CartCounterDialog seeded with the current count and stock, and the confirmed value goes to
 * editNumber. The label changes only when the caller pushes a new value through setNumber.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmelor.service.R;

public class CartCounter extends FrameLayout {

    private TextView tv_counter;
    private OnNumberListener listener;
    private int num;
    private int stockNum;

    public CartCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout is inflated without attaching so that this view can add it explicitly at the end.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cart_counter, this, false);
        tv_counter = (TextView) view.findViewById(R.id.tv_cart_counter);
        tv_counter.setOnClickListener((view1) -> {

            // A new dialog is built on every tap, so it always starts from the latest num and
            // stockNum.
            CartCounterDialog dialog = new CartCounterDialog(getContext());
            dialog.setNum(num);
            dialog.setStockNum(stockNum);
            dialog.setConfirmClickListener((int number) -> {
                // The dialog is dismissed whether or not a listener is set.
                if (listener != null) {
                    listener.editNumber(number);
                }
                dialog.dismiss();
            });
            dialog.show();
        });
        view.findViewById(R.id.iv_cart_sub).setOnClickListener((view1) -> {
            if (listener != null) {
                listener.subNumber();
            }
        });
        view.findViewById(R.id.iv_cart_add).setOnClickListener((view1) -> {
            if (listener != null) {
                listener.addNumber();
            }
        });
        addView(view);
    }

    public void updateGoodsNumber() {
        tv_counter.setText(String.valueOf(num));
    }

    /**
     * Stores the count and repaints the label. Callers use this after handling add, sub or edit so
     * that the label reflects their result.
     */
    public void setNumber(int n) {
        num = n;
        updateGoodsNumber();
    }

    /**
     * Used only as the dialog's upper bound, and it takes effect on the next tap of the label.
     */
    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    public void setOnNumberListener(OnNumberListener listener) {
        this.listener = listener;
    }

    public interface OnNumberListener {
        void addNumber();

        void subNumber();

        void editNumber(int number);
    }
}
