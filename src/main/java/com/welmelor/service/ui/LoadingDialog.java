/*
 * A modal loading dialog with a fixed style and layout. A touch outside never closes it, and the
 * back key closes it only when the two-argument constructor was given true.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.welmelor.service.R;

public class LoadingDialog extends Dialog {

    private boolean isCancelable;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    public LoadingDialog(Context context, boolean isCancelable) {
        // This chains through the private theme constructor, so the flag is stored before onCreate
        // reads it.
        this(context, R.style.loadingDialogStyle);
        this.isCancelable = isCancelable;
    }

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);

        setCancelable(isCancelable);
    }
}
