/*
 * Lists the goods of a category with name, cart quantity, price, image, and add and subtract
 * buttons. The buttons never change the item. Instead they post CATEGORY_ADD_CART or
 * CATEGORY_SUB_CART on the default EventBus with the item id, spec id and resulting total
 * quantity, so the receiver must update the quantity and rebind the row.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CategoryRightAdapter extends BaseQuickAdapter<GoodsInfo, BaseViewHolder> {
    
    public CategoryRightAdapter(List<GoodsInfo> data) {
        super(R.layout.item_category_right, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodsInfo item) {
        helper.setText(R.id.tv_goods_name, item.getName())
                .setText(R.id.tv_shopping_num, "" + item.getShoppingCartQuantity())
                .setText(R.id.tv_goods_price, "￥" + item.getPrice());
        boolean isStockNull = Utils.isStockNull(item.getStock());
        ImageView ivGoods = helper.getView(R.id.iv_goods);
        ImageLoader.loadBackgroundImage(item.getLogo(), ivGoods);
        // Empty stock covers the image with the out-of-stock drawable; the buttons are still bound
        // below.
        if (isStockNull) {
            ivGoods.setImageResource(R.drawable.ic_goods_null);
        }
        LinearLayout llShoppingCount = helper.getView(R.id.ll_shopping_count);
        ImageView ivSub = helper.getView(R.id.iv_shopping_sub);
        ImageView ivAdd = helper.getView(R.id.iv_shopping_add);
        TextView tvNum = helper.getView(R.id.tv_shopping_num);
        int quantity = item.getShoppingCartQuantity();
        // With quantity 0, the minus button and the count are removed from the layout, leaving
        // only the plus button.
        ivSub.setVisibility(quantity < 1 ? View.GONE : View.VISIBLE);
        tvNum.setVisibility(quantity < 1 ? View.GONE : View.VISIBLE);
        ivSub.setOnClickListener(v -> {
            // The quantity is read at click time, so from 1 this posts 0.
            EventBus.getDefault().post(new MsgEvent(MsgEvent.CATEGORY_SUB_CART, item.getId(), item.getSpecId(), item.getShoppingCartQuantity() - 1));
        });
        ivAdd.setOnClickListener(v -> {
            if (isStockNull) {
                ToastUtils.showShort(R.string.stock_null);
            } else {
                // Uses the quantity from bind time; for example, 4 in the cart with stock 4 gives
                // 5 and the stock toast.
                int num = quantity + 1;
                if (num > item.getStock()) {
                    ToastUtils.showShort(R.string.stock_not_enough);
                } else if (num > 999) {
                    ToastUtils.showShort(R.string.beyond_maximum_quantity);
                } else {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.CATEGORY_ADD_CART, item.getId(), item.getSpecId(), num));
                }
            }
        });
    }
}
