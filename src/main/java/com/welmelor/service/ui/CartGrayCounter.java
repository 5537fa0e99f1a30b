/*
 * Gray-styled cart quantity control that works the same way as CartCounter but inflates a
 * different layout and reports through CartCounter.OnNumberListener. The minus and plus buttons
 * only notify the listener. Tapping the number opens a CartCounterDialog seeded with the current
 * count and stock, and the confirmed value goes to editNumber. The shown number changes only when
 * the caller calls setNumber.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmelor.service.R;

public class CartGrayCounter extends FrameLayout {

    private TextView tv_counter;
    private CartCounter.OnNumberListener listener;
    private int num;
    private int stockNum;

    public CartGrayCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cart_gray_counter, this, false);
        tv_counter = (TextView) view.findViewById(R.id.tv_cart_counter);
        // Each tap builds a fresh dialog, so it reflects the num and stockNum stored at that
        // moment.
        tv_counter.setOnClickListener((view1) -> {
            CartCounterDialog dialog = new CartCounterDialog(getContext());
            dialog.setNum(num);
            dialog.setStockNum(stockNum);
            // The dialog closes after confirming even when no listener is set.
            dialog.setConfirmClickListener((int number) -> {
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
     * Callers should call this after handling a listener event, since the buttons do not change
     * num.
     */
    public void setNumber(int n) {
        this.num = n;
        updateGoodsNumber();
    }

    /**
     * Only read when the dialog opens, as its upper limit.
     */
    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    /**
     * The listener type is CartCounter's interface, so the same handler can serve both counters.
     */
    public void setOnNumberListener(CartCounter.OnNumberListener listener) {
        this.listener = listener;
    }

    public interface OnNumberListener {
        void addNumber();

        void subNumber();

        void editNumber(int number);
    }
}
