/*
 * Binds each string of a goods order's logo strip to one image through ImageLoader, including the
 * empty string that the order list appends as the last slot.
 */
package com.welmelor.service.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

public class GoodsOrderListItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GoodsOrderListItemAdapter(List<String> logos) {
        super(R.layout.item_goods_order_list_item, logos);

    }

    @Override
    protected void convert(BaseViewHolder helper, String s) {
        ImageLoader.loadWelmeLorImage(s, (ImageView) helper.getView(R.id.iv_order));
    }
}
