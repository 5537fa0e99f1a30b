/*
 * Binds each CartProduct to a cart_item_item row with image, spec, price, a CartRedCounter and a
 * check icon. Every user action is posted as a MsgEvent on the default EventBus instead of a
 * listener. ADD_CART and SUB_CART carry a step of 1, and NUM_CART carries the typed total. Check
 * taps flip the product's checked flag and then post UPDATE_CART_CHECK_PRODUCT. Quantity actions
 * are checked against stock and a 999 limit first; a failed check shows a toast and posts nothing.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.ui.CartRedCounter;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CartItemAdapter extends BaseQuickAdapter<CartProduct, BaseViewHolder> {

    public CartItemAdapter(List<CartProduct> data) {
        super(R.layout.cart_item_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CartProduct product) {
        boolean isStockNull = Utils.isStockNull(product.getStock());
        boolean isInvalid = Utils.isGoodsInvalid(product.getStatus());
        ImageView ivCartProduct = helper.getView(R.id.iv_cart_product);
        ImageLoader.loadBackgroundImage(product.getLogo(), ivCartProduct);
        // The invalid flag takes precedence over empty stock for the overlay image.
        if (isInvalid) {
            ivCartProduct.setImageResource(R.drawable.ic_sell_off);
        }else if (isStockNull) {
            ivCartProduct.setImageResource(R.drawable.ic_goods_null);
        }
        helper.setText(R.id.tv_cart_product_name, product.getProductName())
                .setText(R.id.tv_cart_product_spec, product.getUnitValue() + product.getUnit())
                .setText(R.id.tv_cart_product_price, "￥" + product.getPrice());
        CartRedCounter counterCartProduct = helper.getView(R.id.counter_cart_product);
        counterCartProduct.setVisibility(isInvalid ? View.INVISIBLE : View.VISIBLE);
        // The quantity is read once at bind time and the callbacks use this snapshot, so the row
        // must be rebound after the quantity changes.
        int quantity = product.getQuantity();
        counterCartProduct.setNumber(quantity < 1 ? 1 : quantity);
        counterCartProduct.setOnNumberListener(new CartRedCounter.OnNumberListener() {
            @Override
            public void addNumber() {
                if (isStockNull) {
                    ToastUtils.showShort(R.string.stock_null);
                } else if (quantity + 1 > product.getStock()) {
                    ToastUtils.showShort(R.string.stock_not_enough);
                } else if (quantity + 1 > 999) {
                    ToastUtils.showShort(R.string.beyond_maximum_quantity);
                } else {
                    // Posts a step of 1, not the new total.
                    postCartCounter(product.getProductId(), product.getSpecId(), 1);
                }
            }

            @Override
            public void subNumber() {
                // Quantities of 0 or 1 show a toast, so minus never goes below 1 here.
                if (quantity < 2) {
                    ToastUtils.showShort(R.string.can_not_sub_again);
                } else {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.SUB_CART, product.getProductId(), product.getSpecId(), 1));
                }
            }

            @Override
            public void editNumber(int num) {
                // Unlike plus and minus, typed input checks the invalid flag first.
                if(isInvalid) {
                    ToastUtils.showShort(R.string.sold_out);
                }else if (isStockNull) {
                    ToastUtils.showShort(R.string.stock_null);
                } else if (num > product.getStock()) {
                    ToastUtils.showShort(R.string.stock_not_enough);
                } else if (num > 999) {
                    ToastUtils.showShort(R.string.beyond_maximum_quantity);
                } else {
                    if (quantity == num) {
                        return;
                    }
                    // Carries the typed total quantity, unlike ADD_CART and SUB_CART, which carry
                    // a step.
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.NUM_CART, product.getProductId(), product.getSpecId(), num));
                }
            }
        });
        ImageView ivCartProductChecked = helper.getView(R.id.iv_cart_product_checked);
        // Shown in edit mode; otherwise hidden for invalid items.
        ivCartProductChecked.setVisibility(product.isEdit() ? View.VISIBLE : (!isInvalid ? View.VISIBLE : View.INVISIBLE));
        ivCartProductChecked.setOnClickListener(v -> {
            // The flag is flipped on the item itself and the event tells receivers to recompute.
            // The icon's selected state changes only on the next bind.
            product.setChecked(!product.isChecked());
            EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_CART_CHECK_PRODUCT));
        });
        ivCartProductChecked.setSelected(product.isChecked());
    }
    
    /**
     * Posts ADD_CART, where num is the step to add rather than a total.
     */
    private void postCartCounter(int productId, int specId, int num) {
        EventBus.getDefault().post(new MsgEvent(MsgEvent.ADD_CART, productId, specId, num));
    }
    
}
