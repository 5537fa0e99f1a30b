/*
 * Binds search results to rows that show the name, a ￥-prefixed price and the goods logo.
 */
package com.welmelor.service.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

public class GoodsSearchAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {

    public GoodsSearchAdapter(List<GoodsInfo> data) {
        super(R.layout.item_goods_search, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsInfo item) {
        helper.setText(R.id.tv_goods_name, item.getName())
                .setText(R.id.tv_goods_price, "\uffe5"  +item.getPrice());
        ImageView iv = helper.getView(R.id.iv_goods);
        boolean stockNull = Utils.isStockNull(item.getStock());
        // The logo loads through loadBackgroundImage, and an item whose stock counts as null then
        // also gets ic_goods_null set as the image view's own image resource.
        ImageLoader.loadBackgroundImage(item.getLogo(), iv);
        if (stockNull) {
            iv.setImageResource(R.drawable.ic_goods_null);
        }
    }
}
