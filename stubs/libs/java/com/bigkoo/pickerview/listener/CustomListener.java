package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's CustomListener: hands the inflated custom layout to the app,
 * which wires its own buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
