/*
 * Displays stock-out records as rows of product name, code, spec and quantity out, with no
 * listeners or state.
 */
package com.welmelor.service.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.StockOutDetail;

import java.util.List;

public class StockOutRecordAdapter extends BaseQuickAdapter<StockOutDetail, BaseViewHolder> {

    public StockOutRecordAdapter(List<StockOutDetail> list) {
        super(R.layout.item_stock_out_record, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StockOutDetail item) {
        // The quantity is prefixed with "x", so an out quantity of 3 is shown as "x3".
        helper.setText(R.id.tv_record_name, item.getProductName())
                .setText(R.id.tv_record_code, item.getProductCode())
                .setText(R.id.tv_record_spec, item.getSpec())
                .setText(R.id.tv_record_num, "x" + item.getOutQuantity());
    }
}
