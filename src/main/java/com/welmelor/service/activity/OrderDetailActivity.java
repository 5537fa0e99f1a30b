/*
 * Loads one order's detail using the Order JSON passed in and shows a status label, a store and
 * commodity list with a footer of buyer and payment info, and a bottom bar whose two buttons
 * depend on order type and status. Button taps lead to the delivery screen, the chargeback screen,
 * or confirm dialogs that call the deliver, finish or stop endpoints. Each successful action calls
 * reload, which posts ORDER_RELOAD with the original operation, type, status and id and then
 * closes this screen. The same happens when a FINISH_ORDER_DETAIL event arrives, for example after
 * OrderDeliveryActivity delivers. The type and status read at launch drive every branch, and
 * detail is set only after a fetch succeeds.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.OrderDetailAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.constant.PayConstants;
import com.welmelor.service.entity.Order;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.entity.OrderDetailMultipleItem;
import com.welmelor.service.entity.Result;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.ui.StopDialog;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class OrderDetailActivity extends BaseActivity {

    private RecyclerView rv;
    private LinearLayout ll_bottom;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_detail_status;

    /**
     * Copied from order in initBundle and never refreshed from the fetched detail, so buttons and
     * labels reflect the status the screen was opened with.
     */
    private String id;
    private String type;
    private String status;
    /**
     * Read from the bundle (0 if absent). It is used both to decide whether the fetch sends a
     * delivery time and as the first value of the reload event.
     */
    private int operation;

    private Order order;
    /**
     * Null until getOrderDetail succeeds. The views that read it, including the footer and the
     * button handlers, are built only after that.
     */
    private OrderDetail detail;
    private List<OrderDetailMultipleItem> list;
    private OrderDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_order_detail;
    }


    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        String json = savedInstanceState.getString(KfConstants.ORDER);
        // Bundle.getInt returns 0 when the key is missing.
        operation = savedInstanceState.getInt(KfConstants.OPERATION);
        Timber.d("initBundle: " + json);
        order = JsonConvert.fromJson(json, Order.class);
        id = order.getId();
        type = order.getType();
        status = order.getStatus();
    }

    @Override
    protected void initView() {
        rv = (RecyclerView) findViewById(R.id.rv_order_detail);
        tv_detail_status = (TextView) findViewById(R.id.tv_order_detail_status);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_order_detail_bottom);
        tv_left = (TextView) findViewById(R.id.tv_order_detail_bottom_left);
        tv_right = (TextView) findViewById(R.id.tv_order_detail_bottom_right);
    }

    @Override
    protected void initData() {
        getOrderDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_order_detail_bottom_left:
                clickBottomLeftTv();
                break;
            case R.id.tv_order_detail_bottom_right:
                clickBottomRightTv();
                break;
        }
    }

    /**
     * Flattens stores into a header item of type 1 followed by one item of type 2 per commodity.
     * Example: store A with two commodities and store B with none give [A, a1, a2, B]. Ids are
     * stored as strings.
     */
    private List<OrderDetailMultipleItem> getMultiplItemData() {
        list = new ArrayList<>();
        List<OrderDetail.StoreListBean> storeList = detail.getStoreList();
        for (OrderDetail.StoreListBean bean : storeList) {
            OrderDetailMultipleItem item0 = new OrderDetailMultipleItem(1);
            item0.setStoreName(bean.getStoreName());
            item0.setOrderId("" + bean.getOrderId());
            item0.setLogo(bean.getLogo());
            item0.setDeliveryTime(bean.getDeliveryTime());
            list.add(item0);

            List<OrderDetail.StoreListBean.CommoditiesBean> commodities = bean.getCommodities();
            // A store with no commodities still adds its header row.
            if (!ObjectUtils.isEmpty(commodities)) {
                for (OrderDetail.StoreListBean.CommoditiesBean childBean : commodities) {
                    OrderDetailMultipleItem item = new OrderDetailMultipleItem(2);
                    item.setOrderId("" + childBean.getOrderId());
                    item.setTradeName(childBean.getTradeName());
                    item.setLogo(childBean.getLogo());
                    item.setQuantity(childBean.getQuantity());
                    item.setPrice(childBean.getPrice());
                    item.setSpec(childBean.getSpec());
                    item.setTradeFrom(childBean.getTradeFrom());
                    item.setStatus(childBean.getStatus());
                    item.setReturnQuantity(childBean.getReturnQuantity());
                    list.add(item);
                }
            }
        }

        return list;
    }

    private void initRecyclerView() {
        // The adapter is given the raw store list rather than the flattened items.
        adapter = new OrderDetailAdapter(detail.getStoreList());
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // A transparent 10dp divider works as a gap between rows.
        MyDecoration decoration = new MyDecoration()
                .setColor(ContextCompat.getColor(mContext, R.color.transparent))
                .setDividerHeight(ConvertUtils.dp2px(10));
        rv.addItemDecoration(decoration);
        // The footer holds the order-level fields under the store rows; it is added before the
        // adapter is attached to the RecyclerView.
        adapter.addFooterView(initFooterView());
        rv.setAdapter(adapter);
    }

    private View initFooterView() {
        // Inflating with the parent but attachToRoot false gives correct layout params without
        // adding the view; the adapter attaches it as a footer.
        View footView = getLayoutInflater().inflate(R.layout.order_detail_item_footer, (ViewGroup) rv.getParent(),
                false);
        TextView tv_order_detail_code = (TextView) footView.findViewById(R.id.tv_order_detail_code);
        TextView tv_order_detail_contact = (TextView) footView.findViewById(R.id.tv_order_detail_contact);
        TextView tv_order_detail_phone = (TextView) footView.findViewById(R.id.tv_order_detail_phone);
        TextView tv_order_detail_address = (TextView) footView.findViewById(R.id.tv_order_detail_address);
        TextView tv_order_detail_remark = (TextView) footView.findViewById(R.id.tv_order_detail_remark);
        TextView tv_order_detail_time = (TextView) footView.findViewById(R.id.tv_order_detail_time);
        TextView tv_order_detail_pay_type = (TextView) footView.findViewById(R.id.tv_order_detail_pay_type);
        TextView tv_order_detail_received_money = (TextView) footView.findViewById(R.id.tv_order_detail_received_money);

        tv_order_detail_code.setText(detail.getOrderNo());
        tv_order_detail_contact.setText(detail.getConsignee());
        tv_order_detail_phone.setText(detail.getTel());
        tv_order_detail_address.setText(detail.getAddress());
        tv_order_detail_remark.setText(detail.getRemark());
        tv_order_detail_time.setText(detail.getOrderTime());
        // payWay is turned into a string because the pay type lookup is keyed by string.
        tv_order_detail_pay_type.setText(PayConstants.getPayType("" + detail.getPayWay()));
        tv_order_detail_received_money.setText(Utils.getPrice(detail.getMoney()));

        // Tapping the phone number opens the dialer with the number filled in rather than placing
        // the call.
        tv_order_detail_phone.setOnClickListener(v -> ActivityUtils.startActivity(IntentUtils.getDialIntent(detail
                .getTel())));

        return footView;
    }

    /**
     * Follows the left label set by initBottomView: in the delivery state it opens the delivery
     * screen (fresh, service and group orders) or a confirm dialog (circle orders), and in the
     * completed state it asks to finish. Any other type or status does nothing.
     */
    private void clickBottomLeftTv() {
        if (type.equals(OrderConstants.TYPE_FRESH) || type.equals(OrderConstants.TYPE_SERVICE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                Utils.toOrderDeliveryActivity(detail);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                showFinishDialog();
            }
        } else if (type.equals(OrderConstants.TYPE_GROUP)) {
            if (OrderConstants.STATUS_UNDELIVERY.contains(status)) {
                //去配送商品
                Utils.toOrderDeliveryActivity(detail);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                //确认配送
                showFinishDialog();
            }
        } else if (type.equals(OrderConstants.TYPE_CIRCLE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                //配送
                showDeliveryDialog();
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                //完成配送
                showFinishDialog();
            }
        }
    }

    /**
     * The first argument to the chargeback screen is true for whole-order cancellation while still
     * in the confirm state, and false for returns once delivering or finished. Circle orders have
     * no branch, which matches the right button being hidden for them.
     */
    private void clickBottomRightTv() {
        if (type.equals(OrderConstants.TYPE_FRESH) || type.equals(OrderConstants.TYPE_SERVICE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                //退单
                Utils.toOrderChargebackActivity(true, detail, status);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status) || OrderConstants.STATUS_FINISH.equals(status)) {
                //退货
                Utils.toOrderChargebackActivity(false, detail, status);
            }
        } else if (type.equals(OrderConstants.TYPE_GROUP)) {
            if (OrderConstants.STATUS_GROUPING.equals(status) || OrderConstants.STATUS_UNDELIVERY.equals(status)
                    || OrderConstants.STATUS_DELIVERY.equals(status) || OrderConstants.STATUS_FINISH.equals(status)) {
                //退货
                Utils.toOrderChargebackActivity(false, detail, status);
            }
        }
    }

    /**
     * Sets both buttons from type and status. Example: a group order in the grouping state shows
     * only the chargeback button, while an unknown type or status hides the whole bar. Each branch
     * here must stay in step with the click handlers above, or a visible button will do nothing.
     */
    private void initBottomView() {
        ll_bottom.setVisibility(View.VISIBLE);
        if (type.equals(OrderConstants.TYPE_FRESH) || type.equals(OrderConstants.TYPE_SERVICE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.delivery);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.completed);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else if (OrderConstants.STATUS_FINISH.equals(status)) {
                tv_left.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else {
                ll_bottom.setVisibility(View.GONE);
            }
        } else if (type.equals(OrderConstants.TYPE_GROUP)) {
            if (OrderConstants.STATUS_UNDELIVERY.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.delivery);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.completed);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else if (OrderConstants.STATUS_GROUPING.equals(status) || OrderConstants.STATUS_FINISH.equals(status)) {
                tv_left.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(R.string.one_chargeback);
            } else {
                ll_bottom.setVisibility(View.GONE);
            }
        } else if (type.equals(OrderConstants.TYPE_CIRCLE)) {
            if (OrderConstants.STATUS_CONFIRM.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.delivery);
                tv_right.setVisibility(View.GONE);
            } else if (OrderConstants.STATUS_DELIVERY.equals(status)) {
                tv_left.setVisibility(View.VISIBLE);
                tv_left.setText(R.string.completed);
                tv_right.setVisibility(View.GONE);
            } else {
                ll_bottom.setVisibility(View.GONE);
            }
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * On confirm the dialog passes the entered reason to stopOrder and closes.
     */
    private void showStopDialog() {
        StopDialog dialog = new StopDialog(this);
        dialog.setDialogTitle(getString(R.string.are_your_sure_stop_order));
        dialog.setOnConfirmClickListener(new StopDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(String reason) {
                stopOrder(reason);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used only for circle orders in the confirm state; on confirm it calls deliverGoods for this
     * single order and closes.
     */
    private void showDeliveryDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentMessage(getString(R.string.are_your_sure_deliver));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                deliverGoods();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showFinishDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentMessage(getString(R.string.are_your_sure_complete));
        dialog.setConfirmClickListener("", () -> {
            finishOrder();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void getOrderDetail() {
        // Scan orders are fetched without a status filter.
        String curStatus = OrderConstants.TYPE_SCAN.equals(type) ? "" : status;

        // A delivery time is sent only when Utils.isFreshServiceConfirm accepts this operation,
        // type and status; otherwise an empty string is sent.
        String deliveryTime = Utils.isFreshServiceConfirm(operation, order.getType(), order.getStatus()) ? order
                .getDeliveryTime() : "";

        // Only circle orders send their cycle order id; other types send an empty string.
        KfApi.getOrderDetail(this, id, curStatus, type.equals(OrderConstants.TYPE_CIRCLE) ? order.getCycleOrderId() :
                "", deliveryTime, new JsonCallback<ResultObj<OrderDetail>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<OrderDetail> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    detail = result.getData();
                    // A null detail and an empty store list are both treated as bad data, and
                    // nothing is built, so the list, footer and button texts stay unset.
                    if (detail != null && !ObjectUtils.isEmpty(detail.getStoreList())) {
                        initStatusView();
                        initBottomView();
                        initRecyclerView();
                    } else {
                        showToast(R.string.data_except);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<OrderDetail> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Orders under review take their label from the audit status; every other status takes it from
     * the status name. Both lookups return string resource ids.
     */
    private void initStatusView() {
        String statusName;

        if (OrderConstants.STATUS_REVIEWING.equals(status)) {
            statusName = getString(OrderConstants.getOrderListReviewStatusName(order.getAuditStatus()));
        } else {
            statusName = getString(OrderConstants.getStatusName(status));
        }

        // If the resolved label is empty the status view is hidden instead of showing a blank
        // line.
        if (ObjectUtils.isEmpty(statusName)) {
            tv_detail_status.setVisibility(View.GONE);
        } else {
            tv_detail_status.setText(statusName);
        }
    }

    /**
     * Marks this order finished; circle orders also send their cycle order id. On success reload
     * closes the screen, so the toast comes from a finishing activity.
     */
    private void finishOrder() {
        KfApi.finishOrder(this, "" + id, type.equals(OrderConstants.TYPE_CIRCLE) ? order.getCycleOrderId() : "", new
                JsonCallback<Result>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Result result, Call call, Response response) {
                        if (Utils.isState(result.getResultCode())) {
                            reload();
                            showToast(R.string.operate_success);
                        } else {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onAfter(Result result, Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Calls the same delivery endpoint OrderDeliveryActivity uses, but with only this order's id,
     * plus the cycle order id for circle orders.
     */
    private void deliverGoods() {
        KfApi.deliverGoods(this, "" + id, type.equals(OrderConstants.TYPE_CIRCLE) ? order.getCycleOrderId() : "", new
                JsonCallback<Result>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Result result, Call call, Response response) {
                        if (Utils.isState(result.getResultCode())) {
                            reload();
                            showToast(R.string.operate_success);
                        } else {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onAfter(Result result, Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The remark is the reason typed in the stop dialog. Success and failure are handled the same
     * way as finishing and delivering.
     */
    private void stopOrder(String remark) {
        KfApi.stopOrder(this, "" + id, remark, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Result result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    reload();
                    showToast(R.string.operate_success);
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(Result result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Posts the original operation, type, status and id so subscribers can refresh that order, and
     * then closes the screen. Each successful action and each FINISH_ORDER_DETAIL event end here.
     */
    private void reload() {
        Log.d(TAG, "reload: ------------------------------");
        EventBus.getDefault().post(new MsgEvent(operation,
                MsgEvent.ORDER_RELOAD, type, status, id));
        finish();
    }


    /**
     * Runs on the main thread, so reload and finish happen on the UI thread even if the event is
     * posted elsewhere. Only FINISH_ORDER_DETAIL is acted on, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        if (MsgEvent.FINISH_ORDER_DETAIL == event.action) {
            reload();
        }
    }
}
