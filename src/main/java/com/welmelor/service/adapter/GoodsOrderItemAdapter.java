/*
 * Binds each cart product of an order to a row showing its logo, name, spec, price and quantity.
 */
package com.welmelor.service.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

public class GoodsOrderItemAdapter extends BaseQuickAdapter<CartProduct, BaseViewHolder>  {

    public GoodsOrderItemAdapter(List<CartProduct> list) {
        super(R.layout.item_goods_order_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, CartProduct cartProduct) {
        ImageLoader.loadWelmeLorImage(cartProduct.getLogo(), (ImageView) helper.getView(R.id.iv_order_product));
        // The spec joins the unit value and the unit with no space, so 500 and "g" read "500g".
        // The price gets a ￥ prefix and the quantity an "X " prefix, as in "X 3".
        helper.setText(R.id.tv_order_product_name, cartProduct.getProductName())
                .setText(R.id.tv_order_product_spec, cartProduct.getUnitValue() + cartProduct.getUnit())
                .setText(R.id.tv_order_product_price, "￥" + cartProduct.getPrice())
                .setText(R.id.tv_order_product_num, "X " + cartProduct.getQuantity());
    }

}
