/*
 * Draws one commodity row inside a delivery store row: image, name, price, spec and quantity, with
 * price and quantity passed through Utils before display. It holds no state and sets no listeners,
 * so it only displays what it is given.
 */
package com.welmelor.service.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

public class OrderDeliveryItemAdapter extends BaseQuickAdapter<OrderDetail.StoreListBean.CommoditiesBean, BaseViewHolder> {

    public OrderDeliveryItemAdapter(List<OrderDetail.StoreListBean.CommoditiesBean> list) {
        super(R.layout.item_order_delivery_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetail.StoreListBean.CommoditiesBean item) {
        // Image loading is handed to the app's ImageLoader with the raw logo value.
        ImageLoader.loadWelmeLorImage(item.getLogo(), (ImageView) helper.getView(R.id.iv_goods));
        helper.setText(R.id.tv_goods_name, item.getTradeName())
                .setText(R.id.tv_goods_price, Utils.getPrice(item.getPrice()))
                .setText(R.id.tv_goods_spec, item.getSpec())
                .setText(R.id.tv_goods_num, Utils.getQuantity(item.getQuantity()));
    }
}
