/*
 * Loads one goods order by the id and status passed in the extras, then fills a status header, a
 * list of store items and a footer with order number, consignee, remark and payment details. The
 * footer views are created while the list is set up, so every later setter relies on
 * initRecyclerView having run before the detail request returns. The bottom bar depends only on
 * the status from the extras: a waiting order offers cancel and pay, an order in progress offers a
 * refund request, and any other status hides the bar. A successful cancel, or a finish event on
 * the bus, posts an order-list update carrying that status and closes the screen.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.GoodsOrderDetailAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.constant.PayConstants;
import com.welmelor.service.entity.GoodsDetailInfo;
import com.welmelor.service.entity.Result;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品订单详情
 */

public class GoodsOrderDetailActivity extends BaseActivity {

    /**
     * Apart from tv_detail_status, which initView finds, these are assigned in initFooterView and
     * stay null until it runs.
     */
    private TextView tv_detail_status, tv_detail_no, tv_address_name, tv_address_phone, tv_address_detail,
            tv_detail_remark, tv_detail_order_time, tv_detail_pay_type;
    private TextView tv_left, tv_right;
    private LinearLayout ll_bottom, ll_order_pay_info;
    private RecyclerView rv;
    private GoodsOrderDetailAdapter adapter;

    /**
     * Taken from the extras; sent as an int to the detail and cancel requests and as a string to
     * the stop request.
     */
    private int orderId;
    /**
     * Null until the detail request succeeds; the pay and refund handlers return early while it is
     * null.
     */
    private GoodsDetailInfo detail;
    /**
     * Status from the extras, not from the loaded detail: it picks the bottom buttons, the header
     * text and the request variant, and it is sent with the list-update event.
     */
    private String orderStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_order_detail;
    }

    @Override
    protected void initBundle(Bundle extras) {
        orderId = extras.getInt(KfConstants.ID);
        orderStatus = extras.getString(KfConstants.ORDER_STATUS);
    }

    @Override
    protected void initView() {
        tv_detail_status = findViewById(R.id.tv_order_detail_status);
        ll_bottom = findViewById(R.id.ll_order_detail_bottom);
        tv_left = findViewById(R.id.tv_order_detail_bottom_left);
        tv_right = findViewById(R.id.tv_order_detail_bottom_right);
        rv = findViewById(R.id.rv_order_detail);
    }

    @Override
    protected void initData() {
        // Order matters: the list and its footer must exist before refresh, because the
        // asynchronous response writes into the footer views.
        initBottomView();
        initRecyclerView();
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_title_left == v.getId()) {
            finish();
        }
    }

    private void initBottomView() {
        if (OrderConstants.TYPE_GOODS_ORDER_WATING.equals(orderStatus)) {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_left.setText(R.string.cancel_order);
            tv_left.setOnClickListener(v -> showCancelDialog(getString(R.string.are_your_sure_cancel_order)));
            tv_right.setText(R.string.pay_now);
            tv_right.setOnClickListener(v -> goPay());
        } else if (OrderConstants.TYPE_GOODS_ORDER_DOING.equals(orderStatus)) {
            ll_bottom.setVisibility(View.VISIBLE);
            // Only the right button remains, so the bar shows a single refund action.
            tv_left.setVisibility(View.GONE);
            tv_right.setText(R.string.apply_refund);
            tv_right.setOnClickListener(v -> {
                if (null == detail) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The refund screen receives the id and status of the loaded detail as strings,
                // plus a true flag.
                bundle.putString(KfConstants.ORDER_ID, "" + detail.getOrderId());
                bundle.putString(KfConstants.ORDER_STATUS, detail.getOrderStatus());
                bundle.putBoolean(KfConstants.FLAG, true);
                ActivityUtils.startActivity(bundle, OrderChargebackActivity.class);
            });
        } else {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    private void showCancelDialog(String msg) {
        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setContentMessage(msg);
        // Confirming dismisses the dialog first and then sends the stop request; cancelOrder is
        // not used by this path.
        dialog.setConfirmClickListener("", () -> {
            dialog.dismiss();
            stopProxyPayOrder();
        });
        dialog.show();
    }

    private void goPay() {
        if (null == detail) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.ORDER_NO, detail.getOrderNo());
        // The amount is turned into text by string concatenation before it is handed to the pay
        // screen.
        bundle.putString(KfConstants.ORDER_MONEY, "" + detail.getOrderMoney());
        ActivityUtils.startActivity(bundle, PayActivity.class);
    }

    private void initRecyclerView() {
        adapter = new GoodsOrderDetailAdapter(new ArrayList<>());
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // A transparent 10dp divider only adds spacing between rows.
        MyDecoration myDecoration = new MyDecoration()
                .setColor(ContextCompat.getColor(mContext, R.color.transparent))
                .setDividerHeight(ConvertUtils.dp2px(10));
        rv.addItemDecoration(myDecoration);
        // Creating the footer here also assigns the footer fields that the setters below write to.
        adapter.addFooterView(initFooterView());
        rv.setAdapter(adapter);
    }

    private void setRecyclerViewData() {
        adapter.setNewData(detail.getStoreVos());
        setOrderStatusData();
        setOrderDetailData();
        // An empty pay way hides the whole pay-info block instead of showing a blank time and
        // type.
        if (ObjectUtils.isEmpty(detail.getPayWay())) {
            ll_order_pay_info.setVisibility(View.GONE);
        } else {
            setOrderPayData();
        }
    }

    private void setOrderStatusData() {
        // Header text comes from the extras status, so it stays the same even if the server
        // reports a different status.
        tv_detail_status.setText(OrderConstants.getGoodsOrderType(orderStatus));
    }

    private void setOrderDetailData() {
        tv_detail_no.setText(detail.getOrderNo());
        tv_detail_remark.setText(detail.getRemark());
        tv_address_name.setText(detail.getConsignee());
        tv_address_phone.setText(detail.getMobile());
        tv_address_detail.setText(detail.getAddress());
    }

    private View initFooterView() {
        // Inflating against the list's parent gives the footer proper layout params, while false
        // leaves attaching it to the adapter.
        View v = getLayoutInflater().inflate(R.layout.order_detail_item_footer, (ViewGroup) rv.getParent(), false);
        tv_detail_no = v.findViewById(R.id.tv_order_detail_code);
        tv_address_name = v.findViewById(R.id.tv_order_detail_contact);
        tv_address_phone = v.findViewById(R.id.tv_order_detail_phone);
        tv_address_detail = v.findViewById(R.id.tv_order_detail_address);
        tv_detail_remark = v.findViewById(R.id.tv_order_detail_remark);

        ll_order_pay_info = v.findViewById(R.id.ll_order_pay_info);
        tv_detail_order_time = v.findViewById(R.id.tv_order_detail_time);
        tv_detail_pay_type = v.findViewById(R.id.tv_order_detail_pay_type);

        View ll_rec_money = v.findViewById(R.id.ll_order_detail_received_money);
        // The received-money row of the footer layout is always hidden on this screen.
        ll_rec_money.setVisibility(View.GONE);
        return v;
    }

    private void setOrderPayData() {
        tv_detail_order_time.setText(detail.getOrderTime());
        tv_detail_pay_type.setText(PayConstants.getPayType(detail.getPayWay()));
    }

    /**
     * Colors the text from start to its end in the title color, e.g. "Name: Ann" with start 6
     * colors "Ann"; start must lie between 0 and the string length.
     */
    private SpannableString getAddressSpan(String string, int start) {
        int color = getResources().getColor(R.color.text_title);
        SpannableString span = new SpannableString(string);
        span.setSpan(new ForegroundColorSpan(color), start, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void refresh() {
        getOrderDetail();
    }

    private void finishAndUdpateOrderList() {
        // The event carries this screen's status and is posted before the activity finishes.
        EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_ORDER_LIST, orderStatus));
        finish();
    }

    /**************************************** request *****************************************************************************************/

    private void getOrderDetail() {
        KfApi.getOrderDetail(this, orderId, orderStatus, new JsonCallback<ResultObj<GoodsDetailInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                // Paired with hideProgressDialog in onAfter.
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<GoodsDetailInfo> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    detail = resultObj.getData();
                    // A missing detail or an empty store list is treated as bad data: a toast is
                    // shown and the views keep their empty state.
                    if (null == detail || ObjectUtils.isEmpty(detail.getStoreVos())) {
                        showToast(R.string.data_except);
                        return;
                    }
                    setRecyclerViewData();
                } else {
                    showToast(resultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<GoodsDetailInfo> resultObj, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @SuppressWarnings("unused")
    private void cancelOrder() {
        // Uses the int id and shares the success handling of stopProxyPayOrder: a toast, a list
        // update and finish.
        KfApi.cancelOrder(this, orderId, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Result result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    showToast(R.string.success);
                    finishAndUdpateOrderList();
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

    private void stopProxyPayOrder() {
        KfApi.stopProxyPayOrder(this, "" + orderId, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Result result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    showToast(R.string.success);
                    finishAndUdpateOrderList();
                } else {
                    showToast(result.getMsg());
                    // After a rejected stop request the detail is reloaded so the screen shows the
                    // server's current state.
                    refresh();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showToast(R.string.exception);
                // Request errors also reload the detail instead of leaving possibly stale data.
                refresh();
            }

            @Override
            public void onAfter(Result result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /*************************************** subscribe ***********************************************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent msgEvent) {
        // Another screen can post this action to close this detail; the list is still notified
        // first.
        if (MsgEvent.FINISH_GOODS_ORDER_DETAIL == msgEvent.action) {
            finishAndUdpateOrderList();
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

}
