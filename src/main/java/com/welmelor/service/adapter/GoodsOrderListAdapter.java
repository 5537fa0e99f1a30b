/*
 * Binds each goods order to a list row with its number, money, status text and product count. It
 * then shows the products either as a title with one image or as a horizontal strip of logos built
 * by GoodsOrderListItemAdapter. Tapping a logo in the strip opens that order's detail screen.
 * getItemViewType gives each data row its own view type, so a holder keeps the layout choices made
 * for its one position.
 */
package com.welmelor.service.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.GoodsOrder;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GoodsOrderListAdapter extends BaseQuickAdapter<GoodsOrder, BaseViewHolder> {


    public GoodsOrderListAdapter(List<GoodsOrder> goodsOrders) {
        super(R.layout.item_goods_order_list, goodsOrders);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsOrder item) {
        String orderNumFormat = mContext.getString(R.string.string_order_num);
        holder.setText(R.id.tv_order_no, String.format(orderNumFormat, item.getOrderNo()))
                .setText(R.id.tv_order_price, String.format(mContext.getString(R.string.string_money), "" + item.getOrderMoney()))
                .setText(R.id.tv_order_status, OrderConstants.getGoodsOrderType(item.getOrderStatus()))
                .setText(R.id.tv_order_num, String.format(mContext.getString(R.string.string_num_product2), "" + item.getQuantity()));
        TextView tvStatus = holder.getView(R.id.tv_order_status);
        // Only orders in the waiting status get the theme color; every other status uses the title
        // color, and the color is set on each bind.
        tvStatus.setTextColor(OrderConstants.TYPE_GOODS_ORDER_WATING.equals(item.getOrderStatus()) ?  ContextCompat.getColor(mContext, R.color.theme_color): ContextCompat.getColor(mContext, R.color.new_text_title) );
        TextView tvTitle = holder.getView(R.id.tv_order_title);
        List<String> logos = item.getLogos();

        // Without a logo list only the title is set, and the visibility of the image and the strip
        // is left unchanged.
        if (logos == null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(item.getProductName());
            return;
        }

        ImageView iv = holder.getView(R.id.iv_order);
        RecyclerView rv = holder.getView(R.id.rv_order);

        // One logo shows the title and a single image. Any other count, zero included, hides them
        // (INVISIBLE keeps their space) and shows the strip instead.
        boolean is1Logo = logos.size() == 1;
        tvTitle.setVisibility(is1Logo ? View.VISIBLE : View.INVISIBLE);
        iv.setVisibility(is1Logo ? View.VISIBLE : View.INVISIBLE);
        rv.setVisibility(is1Logo ? View.GONE : View.VISIBLE);

        if (is1Logo) {
            tvTitle.setText(item.getProductName());
            ImageLoader.loadWelmeLorImage(logos.get(0), iv);
        } else {
            // The strip gets an empty last slot in a copy, so the order's own list stays as it is.
            logos = new ArrayList<>(logos);
            // With 3 logos the strip shows 4 items, and the last one is bound with an empty
            // string.
            logos.add("");
            rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            GoodsOrderListItemAdapter adapter = new GoodsOrderListItemAdapter(logos);
            rv.setAdapter(adapter);
            // Every item of the strip opens the detail screen of this row's order, whichever
            // position was tapped.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                    Utils.toGoodsOrderDetailActivity(item);
                }
            });
        }
    }

    /**
     * Every order row gets its own view type, so a holder is only reused for the same position.
     * The types are negative, clear of those the base adapter keeps for its header, loading,
     * footer and empty rows, which keep their own.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // For example, position 0 gets -1 and position 4 gets -5, while a non-zero type from the
        // base adapter is returned as it is.
        return type == 0 ? -1 - position : type;
    }
}
