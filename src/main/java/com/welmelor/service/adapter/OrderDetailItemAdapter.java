/*
 * Draws one commodity in the order detail with image, name, price, a combined quantity-and-spec
 * line, a scan marker and two status labels for units under review and units returned. The labels
 * appear only when their counts are positive, so a row with neither count shows just the base
 * details.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

public class OrderDetailItemAdapter extends BaseQuickAdapter<OrderDetail.StoreListBean.CommoditiesBean, BaseViewHolder> {

    public OrderDetailItemAdapter(List<OrderDetail.StoreListBean.CommoditiesBean> list) {
        super(R.layout.item_order_detail_goods, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetail.StoreListBean.CommoditiesBean item) {
        ImageLoader.loadWelmeLorImage(item.getLogo(), (ImageView) helper.getView(R.id.iv_goods));
        helper.setText(R.id.tv_goods_name, item.getTradeName())
                .setText(R.id.tv_goods_price, Utils.getPrice(item.getPrice()))
                .setText(R.id.tv_goods_num, String.format(mContext.getString(R.string.string_num_spec), item.getQuantity() + "", item.getSpec()));
        ImageView scan = helper.getView(R.id.iv_scan);
        // Only a trade source of exactly "1" shows the scan icon; INVISIBLE keeps its space in the
        // layout.
        scan.setVisibility("1".equals(item.getTradeFrom()) ? View.VISIBLE : View.INVISIBLE);
        TextView review = helper.getView(R.id.tv_goods_review);
        TextView success = helper.getView(R.id.tv_goods_success);
        int auditQuantity = item.getAuditQuantity();
        int returnQuantity = item.getReturnQuantity();
        // Zero or negative counts remove the label with GONE; its text is still formatted either
        // way.
        review.setVisibility(auditQuantity > 0 ? View.VISIBLE : View.GONE);
        success.setVisibility(returnQuantity > 0 ? View.VISIBLE : View.GONE);
        review.setText(String.format(mContext.getString(R.string.string_reviewing_goods), auditQuantity));
        success.setText(String.format(mContext.getString(R.string.string_reviewing_goods_success), returnQuantity));
    }
}
