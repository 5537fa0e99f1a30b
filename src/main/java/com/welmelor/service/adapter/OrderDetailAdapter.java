/*
 * Binds each store of an order detail into a section with the store name, logo, a delivery-time
 * line and a nested list of its commodities drawn by OrderDetailItemAdapter. It only displays: no
 * listeners or checked state, unlike the delivery adapter that uses the same StoreListBean type.
 */
package com.welmelor.service.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.util.Utils;

import java.util.List;

public class OrderDetailAdapter extends BaseQuickAdapter<OrderDetail.StoreListBean, BaseViewHolder> {

    public OrderDetailAdapter(List<OrderDetail.StoreListBean> list) {
        super(R.layout.item_order_detail_store, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetail.StoreListBean item) {
        // A null delivery time is formatted as an empty string, so the label keeps its template
        // text with nothing filled in.
        helper.setText(R.id.tv_merchant_name, item.getStoreName())
                .setText(R.id.tv_merchant_time, StringUtils.getString(R.string.string_delivery_time, item.getDeliveryTime() == null ? "" : item.getDeliveryTime()));

        ImageView iv = helper.getView(R.id.iv_merchant);
        Glide.with(iv).load(Utils.getImageUrl(item.getLogo())).into(iv);

        List<OrderDetail.StoreListBean.CommoditiesBean> list = item.getCommodities();
        RecyclerView rv = helper.getView(R.id.rv_item);
        // A null or empty commodity list leaves the nested list empty.
        if (ObjectUtils.isEmpty(list)) {
            rv.setAdapter(null);
            return;
        }
        // A fresh layout manager and adapter on each bind keep a recycled section from showing the
        // previous store's goods.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(new OrderDetailItemAdapter(list));
    }
}
