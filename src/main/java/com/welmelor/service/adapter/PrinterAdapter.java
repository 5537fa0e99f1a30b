/*
 * Lists bound printers by their remark, each with an unbind control whose taps pass the row's
 * Printer to an OnClickListener. The listener may be unset, and taps are then ignored.
 */
package com.welmelor.service.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.Printer;

import java.util.List;

public class PrinterAdapter extends BaseQuickAdapter<Printer, BaseViewHolder> {

    private OnClickListener mOnClickListener;

    public PrinterAdapter(List<Printer> list) {
        super(R.layout.item_printer, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Printer item) {
        helper.setText(R.id.tv_printer_sn, item.getRemark());
        // A new click listener is set on every bind so the tap carries the item now shown in a
        // recycled row.
        helper.getView(R.id.tv_printer_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(item);
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(Printer item);
    }
}
