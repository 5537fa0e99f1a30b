/*
 * Red-styled cart quantity control whose number sits in an editable field. Pressing the keyboard
 * action sends the typed value to OnNumberListener.editNumber, and an empty field becomes "1"
 * first. The minus and plus buttons only notify the listener. num is changed only by setNumber and
 * subNumber, not by typing, so getNumber can differ from the text on screen until the caller sets
 * it. The text watcher and the focus listener only log through Timber.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmelor.service.R;

import timber.log.Timber;

public class CartRedCounter extends FrameLayout {

    private EditText et_cart;
    private OnNumberListener listener;
    /**
     * Starts at 1, which subNumber also keeps as its floor.
     */
    int num = 1;
    int maxCount = 999;

    public CartRedCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cart_red_counter, this, false);
        et_cart = (EditText) view.findViewById(R.id.et_cart_counter);
        et_cart.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Reading the trimmed text lets a field of only spaces count as empty.
                String s = et_cart.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    // Filling in "1" ensures the parse below has a value, and the user sees the
                    // value that was reported.
                    et_cart.setText("1");
                }

                if (listener != null) {
                    listener.editNumber(Integer.valueOf(et_cart.getText().toString().trim()));
                }

                // Logs the text as read before any "1" was filled in, so an emptied field shows as
                // empty here.
                Timber.d("onEditorAction: " + s);
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        et_cart.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Timber.d("beforeTextChanged: " + charSequence.toString());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Timber.d("onTextChanged: " + charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Timber.d("afterTextChanged: " + editable.toString());
            }
        });
        et_cart.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Timber.d("onFocusChange: " + view.getId() + ", " + b);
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
        // setText fires the TextWatcher, so each update is also logged.
        et_cart.setText(String.valueOf(num));
    }

    public void subNumber() {
        // Floors at 1: num 3 gives 2, and num 1 stays 1.
        num = num - 1 < 1 ? 1 : (num - 1);
        updateGoodsNumber();
    }

    public int getNumber() {
        return this.num;
    }

    /**
     * No bound is applied, so the caller decides the valid range.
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

        void editNumber(int number);
    }
}
