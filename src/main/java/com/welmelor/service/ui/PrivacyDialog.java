/*
 * A privacy consent dialog whose message is built from three string resources; the middle one is
 * drawn as an underlined link in the theme colour that opens the privacy page. Taps on confirm and
 * cancel go to optional listeners, and neither button dismisses the dialog itself. The context
 * passed in is kept for reading strings and colours while the text is built.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welmelor.service.R;
import com.welmelor.service.util.Utils;

public class PrivacyDialog extends Dialog {

    private Context context;
    private TextView tv_confirm, tv_cancel, tv_content;

    private OnConfirmClickListener mOnConfirmClickListener;
    private OnCancelClickListener mOnCancelClickListener;

    public PrivacyDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tv_confirm = findViewById(R.id.tv_privacy_confirm);
        tv_cancel = findViewById(R.id.tv_privacy_cancel);
        tv_content = findViewById(R.id.tv_privacy_content);
    }

    private void initData() {
        // Only the middle resource is wrapped in a SpannableString, so the link covers just that
        // text; the before and after parts are appended as plain text.
        SpannableString string = new SpannableString(context.getString(R.string.welmelor_privacy));
        //设置下划线文字
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                // Overriding the draw state replaces the default link colour with the theme colour
                // and keeps the underline.
                ds.setColor(context.getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Utils.toPrivacyH5Activity();
            }
        };
        // The span runs from 0 to the string's length, so every character of the link text is
        // clickable. SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing onto text inserted at
        // its edges.
        string.setSpan(clickableSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_content.append(context.getString(R.string.welmelor_privacy_before));
        tv_content.append(string);
        tv_content.append(context.getString(R.string.welmelor_privacy_after));
        // Without LinkMovementMethod the TextView would draw the span but would not pass taps to
        // its onClick.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        tv_confirm.setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick();
            }
        });

        tv_cancel.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick();
            }
        });
    }

    public void setConfirmClickListener(OnConfirmClickListener listener) {
        this.mOnConfirmClickListener = listener;
    }

    public void setCancelClickListener(OnCancelClickListener listener) {
        this.mOnCancelClickListener = listener;
    }

    public interface OnConfirmClickListener {

        void onClick();
    }

    public interface OnCancelClickListener {

        void onClick();
    }
}
