/*
 * Binds each store of an order into a delivery row with a check icon, the store logo and name, and
 * a nested list of that store's commodities drawn by OrderDeliveryItemAdapter. Check taps go out
 * by order id to an OnCheckListener; the adapter only reflects isChecked and never changes it.
 */
package com.welmelor.service.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

public class OrderDeliveryAdapter extends BaseQuickAdapter<OrderDetail.StoreListBean, BaseViewHolder> {

    private OnCheckListener listener;

    public OnCheckListener getListener() {
        return listener;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public OrderDeliveryAdapter(List<OrderDetail.StoreListBean> list) {
        super(R.layout.item_order_delivery, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetail.StoreListBean item) {
        ImageLoader.loadWelmeLorImage(item.getLogo(), ((ImageView) helper.getView(R.id.iv_order_store)));

        ImageView select = helper.getView(R.id.iv_check);

        // Set anew on each bind so a recycled row reports its current item's order id; taps are
        // dropped while no listener is set.
        select.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCheck(item.getOrderId() + "");
            }
        });

        select.setImageResource(item.isChecked() ? R.drawable.ic_pay_selected2 : R.drawable.ic_pay_unselect);

        helper.setText(R.id.iv_order_store_name, item.getStoreName());
        List<OrderDetail.StoreListBean.CommoditiesBean> list = item.getCommodities();
        RecyclerView rv = helper.getView(R.id.rv_item);
        // A null or empty commodity list leaves the nested list empty.
        if (ObjectUtils.isEmpty(list)) {
            rv.setAdapter(null);
            return;
        }
        // A new layout manager and nested adapter are created on every bind, so the inner list
        // always shows the current store's commodities.
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(new OrderDeliveryItemAdapter(list));
    }

    public interface OnCheckListener {

        void onCheck(String orderId);

    }
}
