/*
 * A compound row view that inflates a layout holding a left-hand label and a trailing image, then
 * adds it as a child of this FrameLayout. Callers set the label through either setLeftTv overload.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.service.R;

public class ItemRountGoto extends FrameLayout {

    private TextView tv_left;
    private ImageView iv_goto;

    public ItemRountGoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemRountGoto(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With a null root, the layout params of the XML root are not applied, so addView gives
        // the inflated view default FrameLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_round_goto, null);
        tv_left = view.findViewById(R.id.tv_left);
        iv_goto = view.findViewById(R.id.iv_goto);
        addView(view);
    }

    public void setLeftTv(String content) {
        tv_left.setText(content);
    }

    /**
     * This overload takes a string resource id, which setText resolves from resources; the String
     * overload sets the text as given.
     */
    public void setLeftTv(int content) {
        tv_left.setText(content);
    }
}
