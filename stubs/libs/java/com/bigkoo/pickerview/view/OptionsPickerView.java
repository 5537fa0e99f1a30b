package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;
import com.welmelor.service.R;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView, one list only: the items fill the
 * layout's options1 wheel (options2 and options3 are hidden); returnData() reports the chosen
 * index to the listener.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener mListener;
    private final WheelView mOptions1;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             boolean outSideCancelable, OnOptionsSelectListener listener) {
        super(context, layoutRes, customListener, outSideCancelable);
        mListener = listener;
        mOptions1 = mContentView.findViewById(R.id.options1);
        mContentView.findViewById(R.id.options2).setVisibility(View.GONE);
        mContentView.findViewById(R.id.options3).setVisibility(View.GONE);
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        // The old labels go first, or a shorter range would not fit them.
        mOptions1.setDisplayedValues(null);
        mOptions1.setMinValue(0);
        mOptions1.setMaxValue(labels.length - 1);
        mOptions1.setDisplayedValues(labels);
        mOptions1.setValue(0);
    }

    public void returnData() {
        mListener.onOptionsSelect(mOptions1.getValue(), 0, 0, mContentView);
    }
}
