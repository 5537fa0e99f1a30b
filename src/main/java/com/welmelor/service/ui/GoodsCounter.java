/*
 * Goods quantity control with a number label and minus and plus buttons. Taps on all three only
 * notify OnNumberListener. editNumber takes no value, so the listener decides how to edit. The
 * label changes only through setNumber and subNumber, which set num and repaint it.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmelor.service.R;

public class GoodsCounter extends FrameLayout {

    private TextView tv_counter;
    private OnNumberListener listener;
    /**
     * Starts at 0 while subNumber floors at 1, so the initial value is the only way to show 0
     * without setNumber.
     */
    int num = 0;
    int maxCount = 999;

    public GoodsCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.goods_counter, this, false);
        tv_counter = (TextView) view.findViewById(R.id.tv_cart_counter);
        // Unlike the cart counters, no dialog opens here, and the listener handles the edit alone.
        tv_counter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.editNumber();
                }
            }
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

    public void subNumber() {
        // Floors at 1: num 0 becomes 1, num 1 stays 1, and num 4 becomes 3.
        num = num - 1 < 1 ? 1 : (num - 1);
        updateGoodsNumber();
    }

    public int getNumber() {
        return this.num;
    }

    /**
     * Takes any int unchanged. Only subNumber enforces the floor of 1.
     */
    public void setNumber(int n) {
        this.num = n;
        updateGoodsNumber();
    }

    public void setOnNumberListener(OnNumberListener listener) {
        this.listener = listener;
    }

    public interface OnNumberListener {
        void addNumber();

        void subNumber();

        void editNumber();
    }
}
