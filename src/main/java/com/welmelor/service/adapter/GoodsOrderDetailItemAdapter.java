/*
 * Binds one product row inside a store's order detail: the logo, the name, a formatted price and a
 * quantity-with-unit line, plus two optional labels that count the units under review and the
 * units returned.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.GoodsDetailInfo;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.Utils;

import java.util.List;

public class GoodsOrderDetailItemAdapter extends BaseQuickAdapter<GoodsDetailInfo.StoreVosBean.ProductsBean, BaseViewHolder> {

    public GoodsOrderDetailItemAdapter(List<GoodsDetailInfo.StoreVosBean.ProductsBean> data) {
        super(R.layout.item_order_detail_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsDetailInfo.StoreVosBean.ProductsBean item) {
        ImageLoader.loadWelmeLorImage(item.getProductLogo(), (ImageView) helper.getView(R.id.iv_goods));
        helper.setText(R.id.tv_goods_name, item.getProductName())
                .setText(R.id.tv_goods_price, Utils.getPrice(Double.valueOf(item.getProductPrice())))
                .setText(R.id.tv_goods_num, String.format(mContext.getString(R.string.string_num_spec),
                        ""+item.getProductQuantity(), item.getUnit()));

        TextView tvGoodsReview = helper.getView(R.id.tv_goods_review);
        TextView tvGoodsSuccess = helper.getView(R.id.tv_goods_success);
        int auditQuantity = item.getAuditQuantity();
        int returnQuantity = item.getReturnQuantity();
        // Visibility is set both ways on every bind, so a recycled row never keeps another
        // product's labels. An audit count of 0 hides the review label and 2 shows it; the text is
        // set even while the label is hidden.
        tvGoodsReview.setVisibility(auditQuantity > 0 ? View.VISIBLE : View.GONE);
        tvGoodsSuccess.setVisibility(returnQuantity > 0 ? View.VISIBLE : View.GONE);
        tvGoodsReview.setText(String.format(mContext.getString(R.string.string_reviewing_goods), auditQuantity));
        tvGoodsSuccess.setText(String.format(mContext.getString(R.string.string_reviewing_goods_success), returnQuantity));
    }
}
