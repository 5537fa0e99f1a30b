/*
 * Binds each chargeback line of an order into a row with product details, a check icon and, for
 * items marked as input, editable quantity and reason fields. Check taps go out by order id to an
 * OnCheckListener, which owns the checked state; the adapter only reads isChecked when drawing.
 * The two text watchers write typed values straight back into the bound OrderChargeback, so the
 * list items keep the user's entries between binds.
 */
package com.welmelor.service.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.OrderChargeback;
import com.welmelor.service.util.Utils;

import java.util.List;

import timber.log.Timber;

public class OrderChargebackAdapter extends BaseQuickAdapter<OrderChargeback, BaseViewHolder> {

    /**
     * Receives check-icon taps; while it is null, taps are ignored.
     */
    private OnCheckListener listener;

    public OnCheckListener getListener() {
        return listener;
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public OrderChargebackAdapter(List<OrderChargeback> list) {
        super(R.layout.item_order_chargeback, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderChargeback item) {
        // Raw quantity string, used for display and, when the row is editable, to decide whether
        // the quantity field is prefilled.
        final String num = item.getQuantity();
        helper.setText(R.id.tv_goods_name, item.getTradeName())
                .setText(R.id.tv_goods_spec, item.getSpec())
                .setText(R.id.tv_goods_price, Utils.getPrice(item.getPrice()))
                .setText(R.id.tv_goods_num, Utils.getQuantity(num));

        ImageView iv = helper.getView(R.id.iv_goods);
        Glide.with(iv).load(Utils.getImageUrl(item.getLogo())).into(iv);

        ImageView select = helper.getView(R.id.iv_check);
        EditText etNum = helper.getView(R.id.et_order_num);
        EditText etReason = helper.getView(R.id.et_order_reason);

        // Replaced on every bind so a recycled row reports the order id of the item it now shows.
        select.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCheckProduct(item.getOrderId() + "");
            }
        });

        select.setImageResource(item.isChecked() ? R.drawable.ic_pay_selected2 : R.drawable.ic_pay_unselect);

        // The watcher is kept in the tag so a recycled view can drop the one bound to its previous item
        if (etNum.getTag() instanceof TextWatcher) {
            etNum.removeTextChangedListener((TextWatcher) etNum.getTag());
        }

        // Only non-blank text is stored, so clearing the field leaves the item's last num
        // unchanged.
        TextWatcher numWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Timber.d("afterTextChanged: " + editable);
                String num = editable.toString().trim();
                if (!ObjectUtils.isEmpty(num)) {
                    item.setNum(Integer.parseInt(num));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        };

        etNum.addTextChangedListener(numWatcher);
        etNum.setTag(numWatcher);

        if (etReason.getTag() instanceof TextWatcher) {
            etReason.removeTextChangedListener((TextWatcher) etReason.getTag());
        }

        // Every change is stored, including clearing, so an empty field sets the reason to an
        // empty string.
        TextWatcher reasonWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Timber.d("afterTextChanged: " + editable);
                String reason = editable.toString().trim();
                item.setReason(reason);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        };

        // Set before its watcher is attached: a reused view shows this item's own reason.
        etReason.setText(item.getReason());
        etReason.addTextChangedListener(reasonWatcher);
        etReason.setTag(reasonWatcher);

        // Input mode shows both fields; otherwise GONE removes both from the layout and the
        // quantity is only set as text.
        boolean isInput = item.isInput();
        etNum.setVisibility(isInput ? View.VISIBLE : View.GONE);
        etReason.setVisibility(isInput ? View.VISIBLE : View.GONE);

        if (isInput) {
            // num must parse as an int here. The quantity field is prefilled when the quantity
            // is exactly 1; otherwise it shows the count typed for this item, if any.
            int quantity = Integer.parseInt(num);
            // The number watcher is already attached, so each setText here also runs
            // afterTextChanged: for a quantity of "1" the field shows "1" and the item's num
            // becomes 1, while setting "" leaves num unchanged.
            if (quantity == 1) {
                etNum.setText(num);
            } else {
                // For quantity "3" with num 2 already typed, the field shows "2"; with num 0 it is
                // left empty for the user to fill.
                etNum.setText(item.getNum() > 0 ? item.getNum() + "" : "");
            }
        } else {
            etNum.setText(num);
        }
    }

    /**
     * Callback for check-icon taps, given the order id as a string; the receiver decides what the
     * tap changes.
     */
    public interface OnCheckListener {

        void onCheckProduct(String orderId);

    }
}
