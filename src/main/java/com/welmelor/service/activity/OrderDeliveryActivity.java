/*
 * Shows the store orders passed in as JSON as a checkable list and sends the checked order ids to
 * the delivery endpoint as one comma-joined string. The list decoded in initBundle is the same
 * instance the adapter renders, so checkOne and checkAll change the beans in place and then only
 * ask the adapter to redraw. The bottom select-all icon follows isAllChecked. After a successful
 * delivery the screen posts FINISH_ORDER_DETAIL on the event bus, which the order detail screen
 * uses to reload, and then closes itself.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.reflect.TypeToken;
import com.welmelor.service.R;
import com.welmelor.service.adapter.OrderDeliveryAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.entity.Result;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class OrderDeliveryActivity extends BaseActivity {

    private RecyclerView rv;
    private ImageView iv_check;
    private LinearLayout ll_bottom;

    /**
     * Mirrors the selected state of iv_check; checkOne recomputes it from every bean, while
     * checkAll just flips it.
     */
    private boolean isAllChecked;

    private List<OrderDetail.StoreListBean> list;
    private OrderDeliveryAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_delivery;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        // The string stored under KfConstants.JSON must decode to a list of StoreListBean, because
        // the adapter and every click handler iterate this list.
        String json = savedInstanceState.getString(KfConstants.JSON);
        Timber.d("initBundle: " + json);
        list = JsonConvert.fromJson(json, new TypeToken<List<OrderDetail.StoreListBean>>() {}.getType());
    }

    @Override
    protected void initView() {
        rv = (RecyclerView) findViewById(R.id.rv_order_delivery);
        iv_check = (ImageView) findViewById(R.id.iv_order_delivery_check);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_order_delivery_bottom);
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_order_delivery_check:
                checkAll();
                break;
            case R.id.tv_order_delivery:
                delivery();
                break;
        }
    }

    /**
     * Joins the ids of checked beans, e.g. checked ids 12 and 34 give "12,34," and then "12,34";
     * with nothing checked no request is made.
     */
    private void delivery() {
        StringBuilder sb = new StringBuilder();
        for (OrderDetail.StoreListBean bean : list) {
            if (bean.isChecked()) {
                sb.append(bean.getOrderId() + ",");
            }
        }
        if (!ObjectUtils.isEmpty(sb.toString())) {
            // Drops the trailing comma left by the loop; this is safe only because the emptiness
            // check above guarantees at least one id.
            String ids = sb.substring(0, sb.length() - 1);
            Timber.d("delivery: " + ids);
            deliverGoods(ids);
        }

    }

    private void initRecyclerView() {
        ll_bottom.setVisibility(View.VISIBLE);
        adapter = new OrderDeliveryAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter);
        // The adapter reports a row tap with that row's order id, which checkOne matches against
        // the beans.
        adapter.setListener(this::checkOne);
    }

    /**
     * In one pass toggles the bean whose id matches and checks whether all beans are now checked.
     * Example: two rows with one checked; tapping the other leaves both checked, so the select-all
     * icon turns on. An empty list leaves isAllChecked true.
     */
    private void checkOne(String orderId) {
        isAllChecked = true;
        for (OrderDetail.StoreListBean bean : list) {
            // The bean id is turned into a string with "" + so it can be compared with the string
            // the adapter passes.
            if (orderId.equals("" + bean.getOrderId())) {
                bean.setChecked(!bean.isChecked());
            }
            if (!bean.isChecked()) {
                isAllChecked = false;
            }
        }
        Timber.d("checkOne: " + isAllChecked);
        iv_check.setSelected(isAllChecked);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips select-all and forces every row to match it, so rows checked one by one are
     * overwritten.
     */
    private void checkAll() {
        isAllChecked = !isAllChecked;
        iv_check.setSelected(isAllChecked);
        for (OrderDetail.StoreListBean bean : list) {
            bean.setChecked(isAllChecked);
        }
        adapter.notifyDataSetChanged();
    }

    private void deliverGoods(String orderIds) {
        KfApi.deliverGoods(this, orderIds, "", new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Result result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    showToast(R.string.operate_success);
                    // OrderDetailActivity subscribes to this action and reloads, so the detail
                    // screen underneath does not keep its old status.
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.FINISH_ORDER_DETAIL));
                    finish();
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
}
