/*
 * Binds each store of an order detail to one row: the store name, a delivery-time line built from
 * a string resource, the store logo, and a nested vertical list of that store's products drawn by
 * GoodsOrderDetailItemAdapter.
 */
package com.welmelor.service.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.GoodsDetailInfo;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

public class GoodsOrderDetailAdapter extends BaseQuickAdapter<GoodsDetailInfo.StoreVosBean, BaseViewHolder> {

    public GoodsOrderDetailAdapter(List<GoodsDetailInfo.StoreVosBean> data) {
        super(R.layout.item_order_detail_store, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailInfo.StoreVosBean item) {
        // A missing send date is passed as an empty string, so the delivery-time text still
        // formats with its label alone.
        helper.setText(R.id.tv_merchant_name, item.getStoreName())
                .setText(R.id.tv_merchant_time, StringUtils.getString(R.string.string_delivery_time, item.getSendDate() == null ? "" : item.getSendDate()));

        ImageLoader.loadWelmeLorImage(item.getStoreLogo(), (ImageView) helper.getView(R.id.iv_merchant));
        List<GoodsDetailInfo.StoreVosBean.ProductsBean> products = item.getProducts();
        RecyclerView rv = helper.getView(R.id.rv_item);
        // A store with no products stops here, after its name, time and logo are bound, with an
        // empty product list.
        if (ObjectUtils.isEmpty(products)) {
            // Clearing the adapter keeps a reused row from still listing the products of the store
            // it showed before.
            rv.setAdapter(null);
            return;
        }
        // Each bind gives the nested list a new layout manager and a new adapter built over this
        // store's products.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(new GoodsOrderDetailItemAdapter(products));
    }
}
