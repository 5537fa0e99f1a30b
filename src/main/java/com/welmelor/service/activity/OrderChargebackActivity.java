/*
 * Lets the user pick items of one order for a refund and submit their counts and reasons. The
 * goods flag from the bundle picks both the load endpoint and the matching submit call. The
 * adapter displays the same entity list that the check helpers and chargeback read, so checks,
 * counts and reasons are taken from those entities at submit time. An empty list closes the page
 * with a toast. A successful submission posts an EventBus event and then closes the page.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.OrderChargebackAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.OrderChargeback;
import com.welmelor.service.entity.OrderEntity;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 退款页面
 */
public class OrderChargebackActivity extends BaseActivity {

    private RecyclerView rv;
    private ImageView iv_check;
    private LinearLayout ll_bottom;

    private boolean isGoodsOrder;
    private String orderId;
    private String orderStatus;
    private String deliveryTime;

    /**
     * Filled by one of the list requests and shared with the adapter; stays null until a
     * successful load, which is why chargeback tests it for emptiness first.
     */
    private List<OrderChargeback> list;
    private OrderChargebackAdapter adapter;

    /**
     * Kept in step with the header check box's selected state.
     */
    private boolean isAllChecked;

    @Override
    protected void initBundle(Bundle bundle) {
        // isGoodsOrder selects the goods endpoints for both loading and submitting. The delivery
        // time arrives under the "orderTime" key and defaults to an empty string.
        isGoodsOrder = bundle.getBoolean(KfConstants.FLAG);
        orderId = bundle.getString(KfConstants.ORDER_ID);
        orderStatus = bundle.getString(KfConstants.ORDER_STATUS);
        deliveryTime = bundle.getString(KfConstants.ORDER_TIME, "");
        Timber.d("initBundle: " + isGoodsOrder + ", " + orderId + ", " + orderStatus + ", " + deliveryTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_chargeback;
    }

    @Override
    protected void initView() {
        rv = findViewById(R.id.rv_order_chargeback);
        iv_check = findViewById(R.id.iv_order_chargeback_check);
        ll_bottom = findViewById(R.id.ll_order_chargeback_bottom);
    }

    @Override
    protected void initData() {
        if (isGoodsOrder) {
            getGoodsChargebackList();
        } else {
            getChargebackList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_order_chargeback_check:
                checkAll();
                break;
            case R.id.tv_order_chargeback:
                chargeback();
                break;
        }
    }

    private void chargeback() {
        // Nothing happens when the list never loaded or is empty.
        if (!ObjectUtils.isEmpty(list)) {
            List<OrderEntity> params = new ArrayList<>();
            for (OrderChargeback chargeback : list) {
                // Unchecked items are skipped; each checked item is validated in turn, and the
                // first invalid one stops the whole submission with a toast, so nothing is sent.
                if (chargeback.isChecked()) {
                    Timber.d("commit: " + chargeback.getReason() + ", " + chargeback.getNum());
                    int checkNum = chargeback.getNum();
                    if (checkNum < 1) {
                        showToast(R.string.refund_num_must_be_greater_then_zreo);
                        return;
                    }
                    // The available quantity arrives as a string and is parsed here, so a count of
                    // 3 against a quantity of "2" is rejected; Integer.parseInt throws
                    // NumberFormatException for non-numeric text.
                    if (checkNum > Integer.parseInt(chargeback.getQuantity())) {
                        showToast(R.string.refund_num_must_be_not_greater_then_goods_num);
                        return;
                    }
                    // A reason is required only for items flagged as taking typed input; other
                    // items pass with whatever reason they hold.
                    if (chargeback.isInput() && TextUtils.isEmpty(chargeback.getReason())) {
                        showToast(R.string.refund_reason_is_not_null);
                        return;
                    }
                    // The order id becomes a string by concatenation, and each entry carries id,
                    // reason and count for one item.
                    params.add(new OrderEntity(chargeback.getOrderId() + "", chargeback.getReason(), chargeback.getNum()));
                }
            }
            // With no item checked the list stays empty and no request is made.
            if (!ObjectUtils.isEmpty(params)) {
                if (isGoodsOrder) {
                    chargebackGoodsOrder(params);
                } else {
                    chargebackOrder(params);
                }
            }
        }
    }

    private void initRecyclerView() {
        // The bottom bar appears only once a non-empty list has loaded.
        ll_bottom.setVisibility(View.VISIBLE);

        adapter = new OrderChargebackAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        // Row taps report the item's order id as a string, which checkOne matches against each
        // entity.
        adapter.setListener(checkedId -> checkOne(checkedId));
    }

    /**
     * Toggles the matching item and recomputes the all-checked flag in the same pass: with three
     * items of which two are checked, toggling the third sets the flag to true and selects the
     * header box.
     */
    private void checkOne(String orderId) {
        isAllChecked = true;
        for (OrderChargeback chargeback : list) {
            // Ids are compared as strings, so every item with that id is toggled.
            if (orderId.equals(chargeback.getOrderId() + "")) {
                chargeback.setChecked(!chargeback.isChecked());
            }
            if (!chargeback.isChecked()) {
                isAllChecked = false;
            }
        }
        iv_check.setSelected(isAllChecked);
        // A full refresh redraws every row's check state after the change.
        adapter.notifyDataSetChanged();
    }

    private void checkAll() {
        // Flips the header state and forces every item to it, so a partly checked list becomes
        // fully checked on the first tap.
        isAllChecked = !isAllChecked;
        iv_check.setSelected(isAllChecked);
        for (OrderChargeback chargeback : list) {
            chargeback.setChecked(isAllChecked);
        }
        adapter.notifyDataSetChanged();
    }

    private void getChargebackList() {
        // Sends order id, status and delivery time; an empty result closes the page after a toast,
        // while a failed result code only shows the server message.
        KfApi.getChargebackList(this, orderId, orderStatus, deliveryTime, new JsonCallback<ResultList<OrderChargeback>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<OrderChargeback> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    list = resultList.getData();
                    if (!ObjectUtils.isEmpty(list)) {
                        initRecyclerView();
                    } else {
                        showToast(R.string.no_order_chargeback);
                        finish();
                    }
                } else {
                    showToast(resultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<OrderChargeback> resultList, Exception e) {
                // Hidden in onAfter, which receives both the result and any exception.
                hideProgressDialog();
            }
        });
    }

    private void getGoodsChargebackList() {
        // Sends the order id with a fixed string argument instead of the bundle status and
        // delivery time; the response handling matches getChargebackList.
        KfApi.getGoodsChargebackList(this, orderId, "2", new JsonCallback<ResultList<OrderChargeback>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<OrderChargeback> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    list = resultList.getData();
                    if (!ObjectUtils.isEmpty(list)) {
                        initRecyclerView();
                    } else {
                        showToast(R.string.no_order_chargeback);
                        finish();
                    }
                } else {
                    showToast(resultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<OrderChargeback> resultList, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void chargebackOrder(List<OrderEntity> params) {
        KfApi.chargebackOrder(this, params, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);

                    // Posted on the default EventBus before finishing, so subscribers get the
                    // event while this page is still open; the goods path posts
                    // FINISH_GOODS_ORDER_DETAIL instead.
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.FINISH_ORDER_DETAIL));

                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void chargebackGoodsOrder(List<OrderEntity> params) {
        KfApi.chargebackGoodsOrder(this, params, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);
                    // Follows the same steps as chargebackOrder but posts the goods event kind.
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.FINISH_GOODS_ORDER_DETAIL));

                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

}
