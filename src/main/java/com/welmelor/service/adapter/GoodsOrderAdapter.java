/*
 * Renders one order section per CartStore: the store logo and name, a delivery time line, and a
 * nested list of the store's products drawn by GoodsOrderItemAdapter. When the store has send
 * times, the line starts with the send date and the first time, and a tap opens an options picker.
 * Picking a different time updates the text and posts UPDATE_ORDER_SEND_TIME with the store id and
 * the chosen string. A new picker is built on each tap and kept in a field so its Cancel and
 * Confirm buttons can reach it.
 */
package com.welmelor.service.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.entity.CartStore;
import com.welmelor.service.util.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class GoodsOrderAdapter extends BaseQuickAdapter<CartStore, BaseViewHolder> {

    public GoodsOrderAdapter(List<CartStore> data) {
        super(R.layout.item_goods_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CartStore item) {
        ImageLoader.loadWelmeLorImage(item.getStoreLogo(), (ImageView) helper.getView(R.id.iv_order_store));
        helper.setText(R.id.tv_order_store, item.getStoreName());
        final List<String> sendTimes = item.getSendTimes();
        TextView textView = helper.getView(R.id.tv_order_time_service);
        if (!ObjectUtils.isEmpty(sendTimes)) {
            // The first offered time is shown as the starting value, and no event is posted for
            // it.
            textView.setText(item.getSendDate() + " " + sendTimes.get(0));
            // The text view and item are captured at bind time, so the picker acts on the store
            // this row currently shows.
            textView.setOnClickListener(v -> {
                showTimeSelect(textView, item, helper.itemView.getContext());
            });
        } else {
            // A reused row drops the time and picker of the store it showed before.
            textView.setText("");
            textView.setOnClickListener(null);
        }
        final List<CartProduct> products = item.getProducts();
        RecyclerView rvOrderItem = helper.getView(R.id.rv_order_item);
        if (!ObjectUtils.isEmpty(products)) {
            // A new layout manager and item adapter are created on every bind, so a recycled row
            // never keeps the previous store's products.
            rvOrderItem.setLayoutManager(new LinearLayoutManager(mContext));
            GoodsOrderItemAdapter adapter = new GoodsOrderItemAdapter(products);
            rvOrderItem.setAdapter(adapter);
        } else {
            // Removing the adapter blanks the nested list for a store without products.
            rvOrderItem.setAdapter(null);
        }
    }

    /**
     * Reassigned on every showTimeSelect call. The custom Cancel and Confirm buttons act on the
     * picker through this field.
     */
    private OptionsPickerView pvCustomOptions; //自定义选择器

    /**
     * 弹出时间选择器
     */
    private void showTimeSelect(final TextView tv, final CartStore item, Context context) {
        // The picker's selected indexes refer to this list.
        final List<String> sendTimes = item.getSendTimes();
        pvCustomOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Timber.d("onOptionsSelect: " + options1);
                // options1 indexes sendTimes; for example, index 2 gives the date, a space and the
                // third time.
                String time = item.getSendDate() + " " + sendTimes.get(options1);
                // Comparing with the shown text means picking the same time again posts nothing.
                if (!tv.getText().toString().equals(time)) {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_ORDER_SEND_TIME, item.getStoreId(), time));
                    tv.setText(time);
                }
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tvCancel = v.findViewById(R.id.tv_pickerview_cancel);
                TextView tvConfirm = v.findViewById(R.id.tv_pickerview_confirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomOptions.dismiss();
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData passes the current selection to onOptionsSelect before the
                        // picker closes, while Cancel closes it without reporting a selection.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).setOutSideCancelable(false).build();
        // The picker has a single level, so only options1 is used.
        pvCustomOptions.setPicker(sendTimes);
        pvCustomOptions.show();
    }
}
