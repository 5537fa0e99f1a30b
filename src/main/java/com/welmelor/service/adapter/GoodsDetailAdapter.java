/*
 * Shows one image per row from a list of strings. Each string is logged at debug level and loaded
 * into the row's image view through ImageLoader. No other views are bound.
 */
package com.welmelor.service.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

import timber.log.Timber;

public class GoodsDetailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GoodsDetailAdapter(List<String> data) {
        super(R.layout.item_goods_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        Timber.d("convert: " + item);
        ImageLoader.loadWelmeLorImage(item, (ImageView) helper.getView(R.id.iv_detail));
    }
}
