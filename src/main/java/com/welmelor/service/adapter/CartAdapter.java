/*
 * Renders a cart as one flat list that mixes store header rows (type 0) and product rows (type 1),
 * chosen by each item's type. Header rows show the store logo, name and shipping fee and report
 * taps on the store check icon. Product rows show image, name, spec, price, a CartCounter and a
 * check icon. Counter actions never change the item: they check stock and pass the requested
 * quantity to OnCartCounterListener, while check taps go to OnCartItemListener. The owner must
 * therefore update the data and refresh the list.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.CartMultipleItem;
import com.welmelor.service.ui.CartCounter;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

import timber.log.Timber;

public class CartAdapter extends BaseMultiItemQuickAdapter<CartMultipleItem, BaseViewHolder> {

    /**
     * Receives check taps for stores and products; when it is null, those taps are dropped.
     */
    private OnCartItemListener listener;

    /**
     * Receives quantity change requests; when it is null, valid requests are dropped.
     */
    private OnCartCounterListener counterListener;
    
    public void setListener(OnCartItemListener listener) {
        this.listener = listener;
    }

    public void setCounterListener(OnCartCounterListener counterListener) {
        this.counterListener = counterListener;
    }

    /**
     * View type 0 maps to the store header layout and type 1 to the product layout.
     */
    public CartAdapter(List<CartMultipleItem> data) {
        super(data);
        addItemType(0, R.layout.cart_item_store);
        addItemType(1, R.layout.cart_item_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CartMultipleItem item) {
        // Item types other than 0 and 1 fall through without any binding.
        switch (helper.getItemViewType()) {
            case 0:
                bindStoreData(helper, item);
                break;
            case 1:
                bindProductData(helper, item);
                break;
        }
    }

    /**
     * 绑定店铺数据
     * @param helper
     * @param item
     */
    private void bindStoreData(BaseViewHolder helper, final CartMultipleItem item) {
        // Returning true consumes touches on the header row itself, so the row reacts to no click
        // or long press. The check icon still handles its own clicks.
        helper.itemView.setOnTouchListener((view, motionEvent) -> {
            return true;
        });
        ImageLoader.loadWelmeLorImage(item.getStoreLogo(), (ImageView) helper.getView(R.id.iv_cart_store));
        // A fee of exactly 0 shows the free-shipping text; any other value, such as 5.0, shows as
        // "￥5.0".
        double charge = item.getShippingFee();
        helper.setText(R.id.tv_cart_store, item.getStoreName())
                .setText(R.id.tv_cart_service_charge, charge == 0 ? mContext.getString(R.string.free_shipping)
                        : "￥" + charge);
        ImageView ivCartStoreChecked = helper.getView(R.id.iv_cart_store_checked);
        ivCartStoreChecked.setOnClickListener(v -> {
            if (listener != null) {
                listener.OnCheckShop(item.getStoreId());
            }
        });
        // The icon's selected state mirrors the store's checked flag.
        ivCartStoreChecked.setSelected(item.isChecked());
    }

    /**
     * 绑定商品数据
     * @param helper
     * @param product
     */
    private void bindProductData(BaseViewHolder helper, final CartMultipleItem product) {
        // These two flags decide both the image overlay and which counter actions are allowed.
        boolean isStockNull = Utils.isStockNull(product.getStock());
        boolean isInvalid = Utils.isGoodsInvalid(product.getStatus());
        ImageView ivCartProduct = helper.getView(R.id.iv_cart_product);
        ImageLoader.loadBackgroundImage(product.getLogo(), ivCartProduct);
        // The overlay is set after the logo load starts. The invalid flag takes precedence over
        // empty stock.
        if (isInvalid) {
            ivCartProduct.setImageResource(R.drawable.ic_sell_off);
        } else if (isStockNull) {
            ivCartProduct.setImageResource(R.drawable.ic_goods_null);
        }
        helper.setText(R.id.tv_cart_product_name, product.getProductName())
                .setText(R.id.tv_cart_product_spec, product.getUnitValue() + product.getUnit())
                .setText(R.id.tv_cart_product_price, "￥" + product.getPrice());
        CartCounter counterCartProduct = helper.getView(R.id.counter_cart_product);
        // INVISIBLE rather than GONE keeps the counter's space, so invalid rows keep the same
        // layout.
        counterCartProduct.setVisibility(isInvalid ? View.INVISIBLE : View.VISIBLE);
        // Both values are captured when the row is bound and the callbacks below compute from
        // them, so the row must be rebound after each edit.
        int quantity = product.getQuantity();
        int stock = product.getStock();
        // A stored quantity below 1, such as 0, is shown as 1.
        counterCartProduct.setNumber(quantity < 1 ? 1 : quantity);
        counterCartProduct.setStockNum(stock);
        counterCartProduct.setOnNumberListener(new CartCounter.OnNumberListener() {
            @Override
            public void addNumber() {
                if (isStockNull) {
                    ToastUtils.showShort(R.string.stock_null);
                } else {
                    // For example, quantity 3 with stock 3 gives 4, which is more than 3, so a
                    // toast appears and nothing is sent.
                    if (quantity + 1 > stock) {
                        ToastUtils.showShort(R.string.stock_not_enough);
                    } else {
                        if (counterListener != null) {
                            // Sends the new total quantity, not a step.
                            counterListener.onEditCart(product.getProductId(), product.getSpecId(), quantity + 1);
                        }
                    }
                }
            }

            @Override
            public void subNumber() {
                // A quantity of 1 or less cannot be lowered, so minus never brings a row to zero.
                if (quantity <= 1) {
                    ToastUtils.showShort(R.string.can_not_sub_again);
                    return;
                }
                if (counterListener != null) {
                    counterListener.onEditCart(product.getProductId(), product.getSpecId(), quantity - 1);
                }
            }

            @Override
            public void editNumber(int num) {
                if (isStockNull) {
                    ToastUtils.showShort(R.string.stock_null);
                } else {
                    if (num > stock) {
                        ToastUtils.showShort(R.string.stock_not_enough);
                    } else {
                        // An unchanged value sends nothing; for example, quantity 2 with 2 typed.
                        if (quantity == num) {
                            return;
                        }
                        if (counterListener != null) {
                            counterListener.onEditCart(product.getProductId(), product.getSpecId(), num);
                        }
                    }
                }
            }
        });
        ImageView ivCartProductChecked = helper.getView(R.id.iv_cart_product_checked);
        Timber.d("bindProductData: " + product.isEdit() + ", " + isInvalid);
        // In edit mode the check icon is always shown; outside edit mode it is hidden for invalid
        // items.
        ivCartProductChecked.setVisibility(product.isEdit() ? View.VISIBLE : (!isInvalid ? View.VISIBLE : View.INVISIBLE));
        ivCartProductChecked.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the cart item's id from getId, not the product id that quantity edits
                // use.
                listener.onCheckProduct(product.getId());
            }
        });
        ivCartProductChecked.setSelected(product.isChecked());
    }

    /**
     * 接口，用于处理勾选事件
     */
    public interface OnCartItemListener {
        /**
         * Called with the store id when a store header's check icon is tapped.
         */
        void OnCheckShop(int storeId);
        /**
         * Called with the cart item's getId value when a product's check icon is tapped.
         */
        void onCheckProduct(int productId);
    }

    /**
     * 接口，用于处理增减改事件
     */
    public interface OnCartCounterListener {
        /**
         * num is the requested total quantity, already checked against stock by the adapter.
         */
        void onEditCart(int productId, int specId, int num);
    }
}
