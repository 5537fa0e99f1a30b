/*
 * Binds each order to a row with its delivery time, store, order number, consignee, address,
 * totals and order time, then picks the action buttons, printer icon and review label from the
 * order's type and status. Taps leave through two listeners set by setters: OnOrderRemindListener
 * for check, print and remind, and OnOrderOperationListener for delivery and complete. Some
 * buttons open the order detail screen through Utils instead. The constructor's mode matters only
 * when it equals MsgEvent.ORDER_NORMAL: it then hides the store of confirmed fresh and service
 * orders and stops their repeat reminders.
 */
package com.welmelor.service.adapter;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.Order;
import com.welmelor.service.util.Utils;

import java.util.List;

import timber.log.Timber;

public class OrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
    /**
     * Mode chosen by the caller; convert only ever compares it with MsgEvent.ORDER_NORMAL.
     */
    private int opeation;

    public OrderAdapter(List<Order> list, int type) {
        super(R.layout.item_order, list);
        this.opeation = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, Order order) {
        // The click lambdas below capture these values, so a tap reports the order this row held
        // when it was bound.
        String id = order.getId();
        String type = order.getType();
        String status = order.getStatus();
        String deliveryTime = order.getDeliveryTime();
        /**
         * 控制是否可选
         */
        Timber.d("convert: " + type + ", " + status + ", " + id + ", " + deliveryTime);
        ImageView iv_order_check = helper.getView(R.id.iv_order_checked);
        iv_order_check.setVisibility(order.isShowCheckButton() ? View.VISIBLE : View.GONE);
        // The check tap only reports the id and the delivery time. The selected state comes from
        // order.isChecked(), so it changes on screen only after the order data changes and the row
        // is bound again.
        iv_order_check.setOnClickListener(v -> {
            if (onOrderRemindListener != null) {
                onOrderRemindListener.onCheck(id, deliveryTime);
            }
        });
        iv_order_check.setSelected(order.isChecked());
        helper.setText(R.id.tv_delivery_time, order.getDeliveryTime())
                .setText(R.id.tv_order_store, order.getStoreName())
                .setText(R.id.tv_order_num, String.format(StringUtils.getString(R.string.string_order_num2),
                        order.getOrderNo()))
                .setText(R.id.tv_order_consignee, order.getConsignee())
                .setText(R.id.tv_order_address, order.getAddress())
                .setText(R.id.tv_total, String.format(StringUtils.getString(R.string.string_googs_num_money,
                                order.getQuantity()+"", order.getMoney() + "")))
                .setText(R.id.tv_order_time, order.getOrderTime());
        TextView tv_left = helper.getView(R.id.tv_left);
        TextView tv_right = helper.getView(R.id.tv_right);
        TextView tv_review = helper.getView(R.id.tv_review);
        // A reused row drops the review label and right-hand action of the order it showed before;
        // a right button left without an action passes a tap on to the row.
        tv_review.setVisibility(View.GONE);
        tv_right.setOnClickListener(null);
        tv_right.setClickable(false);
        // Print shows for fresh or service orders that are confirmed, in delivery or finished, and
        // for group or service orders that are undelivered, in delivery or finished. Service
        // matches both groups, so a confirmed group order shows no printer while an undelivered
        // service order does.
        boolean needPrint = ((OrderConstants.TYPE_FRESH.equals(type) || OrderConstants.TYPE_SERVICE.equals(type))
                && (OrderConstants.STATUS_CONFIRM.equals(status) || OrderConstants.STATUS_DELIVERY.equals(status) || OrderConstants.STATUS_FINISH.equals(status)))
                || ((OrderConstants.TYPE_GROUP.equals(type) || OrderConstants.TYPE_SERVICE.equals(type))
                && (OrderConstants.STATUS_UNDELIVERY.equals(status) || OrderConstants.STATUS_DELIVERY.equals(status) || OrderConstants.STATUS_FINISH.equals(status)));
        ImageView iv_printer = helper.getView(R.id.iv_printer);
        iv_printer.setVisibility(needPrint ? View.VISIBLE : View.GONE);
        iv_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderRemindListener.onPrint(id, deliveryTime);
            }
        });

        // 不显示商家
        helper.getView(R.id.tv_order_store).setVisibility(
                !(MsgEvent.ORDER_NORMAL == opeation && (type.equals(OrderConstants.TYPE_FRESH) || type.equals(OrderConstants.TYPE_SERVICE)) && OrderConstants.STATUS_CONFIRM.equals(status))
                        ? View.VISIBLE
                        : View.GONE);
        // Fresh and service orders share one set of buttons for each status.
        if (type.equals(OrderConstants.TYPE_FRESH) || type.equals(OrderConstants.TYPE_SERVICE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                boolean isRemindStore = order.isReminded();
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                // The remind button's label and look both follow isReminded: a reminded order
                // shows already_remind on shape_gray99 in white, and any other order shows
                // delivery_remind on shape_red in the theme color.
                tv_left.setText(isRemindStore ? R.string.already_remind : R.string.delivery_remind);
                tv_left.setBackground(mContext.getDrawable(isRemindStore ? R.drawable.shape_gray99 : R.drawable.shape_red));
                tv_left.setTextColor(ColorUtils.getColor(isRemindStore ? R.color.white : R.color.theme_color));
                tv_right.setText(R.string.discontinue);
                tv_left.setOnClickListener(v -> {
                    Timber.d("convert: tv_left");
                    if (onOrderRemindListener != null) {
                        // A repeat remind is ignored only in ORDER_NORMAL mode; in other modes a
                        // reminded order still calls onRemind.
                        if (MsgEvent.ORDER_NORMAL == opeation && isRemindStore) {
                            return;
                        }
                        Timber.d("convert: tv_left2");
                        onOrderRemindListener.onRemind(id, deliveryTime);
                    }
                });
                tv_right.setOnClickListener(v -> {
                    // While the check button is shown, the discontinue tap is ignored; otherwise
                    // it opens the detail screen in ORDER_NORMAL mode.
                    if (order.isShowCheckButton()) {
                        return;
                    }
                    Utils.toOrderDetailActivity(order, MsgEvent.ORDER_NORMAL);
                });
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                // In delivery, the right button reads completed and calls onComplete with an empty
                // cycle order id.
                tv_right.setText(R.string.completed);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(v -> {
                    if (onOrderOperationListener != null) {
                        onOrderOperationListener.onComplete(id, "");
                    }
                });
            } else if (OrderConstants.STATUS_FINISH.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                // A finished order offers chargeback, which opens the detail screen in
                // ORDER_NORMAL mode rather than calling a listener.
                tv_right.setText(R.string.chargeback);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(v -> {
                    Utils.toOrderDetailActivity(order, MsgEvent.ORDER_NORMAL);
                });
            } else if (OrderConstants.STATUS_REVIEWING.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setVisibility(View.INVISIBLE);
                // Under review, both buttons give way to the review label. It names the audit
                // status and takes the theme color only when that status equals
                // STATUS_ORDER_LIST_REVIEW_FAILED.
                tv_review.setVisibility(View.VISIBLE);
                // 审核状态
                String reviewStatusCode = order.getAuditStatus();
                Log.d(TAG, "convert: " + reviewStatusCode);
                tv_review.setText(OrderConstants.getOrderListReviewStatusName(reviewStatusCode));
                tv_review.setTextColor(ContextCompat.getColor(mContext, OrderConstants.STATUS_ORDER_LIST_REVIEW_FAILED.equals(reviewStatusCode) ?
                        R.color.theme_color : R.color.text_color_light));
            } else {
                // Any other status leaves the row with no buttons.
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setVisibility(View.INVISIBLE);
                tv_review.setVisibility(View.GONE);
            }
        } else if (type.equals(OrderConstants.TYPE_GROUP)) {
            // A grouping group order shows a chargeback label, but no listener is set here, so the
            // right button stays without an action from the reset above.
            if (OrderConstants.STATUS_GROUPING.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.chargeback);
                tv_right.setVisibility(View.VISIBLE);
            } else if (OrderConstants.STATUS_UNDELIVERY.equals(status)) {
                boolean isRemindDelivery = order.isReminded();
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                tv_left.setText(isRemindDelivery ? R.string.already_remind : R.string.delivery_remind);
                tv_left.setBackground(mContext.getDrawable(isRemindDelivery ? R.drawable.shape_gray99 : R.drawable.shape_red));
                tv_left.setTextColor(ColorUtils.getColor(isRemindDelivery ? R.color.white : R.color.theme_color));
                tv_right.setText(R.string.chargeback);
                tv_left.setOnClickListener(v -> {
                    // Unlike the fresh and service branch, a reminded group order ignores a repeat
                    // remind in every mode.
                    if (isRemindDelivery) {
                        return;
                    }
                    if (onOrderRemindListener != null) {
                        onOrderRemindListener.onRemind(id, deliveryTime);
                    }
                });
            } else if (OrderConstants.STATUS_FINISH.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.chargeback);
                tv_right.setVisibility(View.VISIBLE);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                // A group order in delivery behaves like the fresh and service one: completed
                // calls onComplete with an empty cycle order id.
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.completed);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(v -> {
                    if (onOrderOperationListener != null) {
                        onOrderOperationListener.onComplete(id, "");
                    }
                });
            } else if (OrderConstants.STATUS_REVIEWING.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setVisibility(View.INVISIBLE);
                tv_review.setVisibility(View.VISIBLE);
                // 审核状态
                String reviewStatusCode = order.getAuditStatus();
                Log.d(TAG, "convert: " + reviewStatusCode);
                tv_review.setText(OrderConstants.getOrderListReviewStatusName(reviewStatusCode));
                tv_review.setTextColor(ContextCompat.getColor(mContext, OrderConstants.STATUS_ORDER_LIST_REVIEW_FAILED.equals(reviewStatusCode) ?
                        R.color.theme_color : R.color.text_color_light));
            } else {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setVisibility(View.INVISIBLE);

            }
        } else if (type.equals(OrderConstants.TYPE_CIRCLE)) {
            // Circle orders carry their cycle order id: confirm offers remind and delivery,
            // delivery offers completed, and other statuses show no buttons.
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                boolean isRemindDelivery = order.isReminded();
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(isRemindDelivery ? R.string.already_remind : R.string.delivery_remind);
                tv_left.setBackground(mContext.getDrawable(isRemindDelivery ? R.drawable.shape_gray99 : R.drawable.shape_red));
                tv_left.setTextColor(ColorUtils.getColor(isRemindDelivery ? R.color.white : R.color.theme_color));
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.delivery);
                tv_left.setOnClickListener(v -> {
                    if (isRemindDelivery) {
                        return;
                    }
                    if (onOrderRemindListener != null) {
                        onOrderRemindListener.onRemind(id, deliveryTime);
                    }
                });
                // The delivery tap is ignored while the check button is shown; otherwise
                // onDelivery gets the id and the cycle order id.
                tv_right.setOnClickListener(v -> {
                    if (order.isShowCheckButton()) {
                        return;
                    }
                    if (onOrderOperationListener != null) {
                        onOrderOperationListener.onDelivery(id + "", order.getCycleOrderId());
                    }
                });
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setText(R.string.completed);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setOnClickListener(v -> {
                    if (onOrderOperationListener != null) {
                        onOrderOperationListener.onComplete(id, order.getCycleOrderId());
                    }
                });
            } else {
                tv_left.setVisibility(View.INVISIBLE);
                tv_right.setVisibility(View.INVISIBLE);

            }
        } else {
            // Types other than fresh, service, group and circle get no buttons.
            tv_left.setVisibility(View.INVISIBLE);
            tv_right.setVisibility(View.INVISIBLE);
        }
        //拨打商家电话
        helper.getView(R.id.iv_phone)
                .setOnClickListener(v -> ActivityUtils.startActivity(IntentUtils.getDialIntent(order.getTel())));
    }

    /**
     * Taps from the check button, the printer icon and the remind button; each one passes the
     * order id and the delivery time.
     */
    public interface OnOrderRemindListener {
        void onPrint(String id, String deliveryTime);
        void onRemind(String id, String deliveryTime);
        void onCheck(String id, String deliveryTime);
    }

    /**
     * The lambdas read this field when tapped, so a listener set after binding still applies;
     * while it is null, check and remind taps do nothing.
     */
    private OnOrderRemindListener onOrderRemindListener;

    public void setOnOrderRemindListener(OnOrderRemindListener listener) {
        this.onOrderRemindListener = listener;
    }

    /**
     * Delivery and complete taps; cycleOrderId is the circle order's cycle id, or an empty string
     * for fresh, service and group completions.
     */
    public interface OnOrderOperationListener {
        void onDelivery(String id, String cycleOrderId);
        void onComplete(String id, String cycleOrderId);
    }

    /**
     * This field is also read at tap time; while it is null, delivery and complete taps do
     * nothing.
     */
    private OnOrderOperationListener onOrderOperationListener;

    public void setOnOrderOperationListener(OnOrderOperationListener listener) {
        this.onOrderOperationListener = listener;
    }

}
