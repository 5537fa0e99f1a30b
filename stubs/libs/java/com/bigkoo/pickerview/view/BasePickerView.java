package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.listener.CustomListener;

/**
 * Stand-in for what Android-PickerView's pickers share: the app's custom layout, shown at the
 * bottom of the screen over the activity (in a dialog) until dismiss().
 */
public class BasePickerView {

    /** Root of the app's custom layout; it carries the wheels and the app's own buttons. */
    protected final View mContentView;
    private final Dialog mDialog;

    BasePickerView(Context context, int layoutRes, CustomListener customListener, boolean outSideCancelable) {
        mContentView = LayoutInflater.from(context).inflate(layoutRes, null);
        customListener.customLayout(mContentView);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContentView);
        mDialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
