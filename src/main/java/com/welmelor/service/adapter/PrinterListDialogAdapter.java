/*
 * Shows printers in a dialog list, marking the selected one with a red-bordered background and the
 * default one with a label. Taps on the label go to a listener of PrinterAdapter's OnClickListener
 * type, but only for printers that are not already default, so the label acts as a set-default
 * control and does nothing on the default printer.
 */
package com.welmelor.service.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.Printer;

import java.util.List;

public class PrinterListDialogAdapter extends BaseQuickAdapter<Printer, BaseViewHolder> {

    private PrinterAdapter.OnClickListener mOnClickListener;

    public PrinterListDialogAdapter(List<Printer> list) {
        super(R.layout.item_printer_dialog, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Printer item) {
        helper.setText(R.id.tv_item_printer_dialog_remark, item.getRemark());
        LinearLayout ll = helper.getView(R.id.ll_item_printer_dialog);
        ImageView iv = helper.getView(R.id.iv_item_printer_dialog);
        TextView tv = helper.getView(R.id.tv_item_printer_dialog_def);

        ll.setBackgroundResource(item.isSelected() ? R.drawable.shape_rect4_white_red : R.drawable.shape_round_white4_black);

        // Only an isDefault value of exactly 1 counts as default; any other value draws the
        // set-default style.
        boolean def = item.getIsDefault() == 1;
        iv.setBackgroundResource(def ? R.drawable.shape_rect4_gray3 : R.drawable.shape_rect4_gray2);
        tv.setBackgroundResource(def ? R.drawable.shape_login_red : R.drawable.shape_round_white_red);
        tv.setText(def ? R.string.def_printer : R.string.set_default);
        tv.setTextColor(ContextCompat.getColor(mContext, def ? R.color.white : R.color.theme_color));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // def is captured at bind time, so a tap uses the default state the row was last
                // drawn with until the list is rebound.
                if (!def && mOnClickListener != null) {
                    mOnClickListener.onClick(item);
                }
            }
        });
    }

    public void setOnClickListener(PrinterAdapter.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(Printer item);
    }
}
