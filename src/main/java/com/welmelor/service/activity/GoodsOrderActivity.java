/*
 * Builds a checkout screen for cart goods, submits the order, then polls the server until it
 * reports an order number. The order JSON from the launching bundle is reduced to checked, valid
 * products and shown in a RecyclerView: the header holds the delivery address, and the footer
 * holds the prices and a remark field. Meanwhile the default or first saved address is loaded from
 * the server. Address and per-store send-time changes arrive as EventBus messages and are written
 * into the shared order object. Submitting posts the order once under a generated id; after the
 * server accepts it, a two-second timer queries that id up to six times per attempt and opens the
 * payment screen once an order number appears.
 */
package com.welmelor.service.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.GoodsOrderAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Address;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.entity.CartStore;
import com.welmelor.service.entity.GoodsOrderInfo;
import com.welmelor.service.entity.GoodsOrderPay;
import com.welmelor.service.entity.GoodsOrderUbb;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class GoodsOrderActivity extends BaseActivity {

    private RelativeLayout rl_address;
    private EditText et_order;
    private TextView tv_price;
    private TextView tv_num;
    private TextView tv_product_price;
    private TextView tv_delivery_price;
    private TextView tv_address_name;
    private TextView tv_address_phone;
    private TextView tv_address_detail;
    private RecyclerView rv;

    private GoodsOrderAdapter adapter;
    /**
     * Shared order state: it holds the cart and the money figures from the bundle, and collects
     * the address and product list that ubbOrder posts.
     */
    private GoodsOrderInfo order;
    /**
     * Set only after the server accepts a post, so a later tap on submit polls for this order
     * instead of posting a second one.
     */
    private String uuid;
    /**
     * Number of status queries started in the current polling round; startOrderTimer stops the
     * round once it reaches 6.
     */
    private int count;

    /**
     * Used purely as a two-second delay: ticks are ignored, and each finish triggers one status
     * query.
     */
    private CountDownTimer timer = new CountDownTimer(2000, 100) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            getOrderById();
            // Incremented after the asynchronous query is sent, so the response's own call to
            // startOrderTimer already sees the new count.
            count++;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_order;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // The order arrives as a JSON string; if it is empty, order stays null, and initData and
        // later methods read it unguarded.
        String info = bundle.getString(KfConstants.ORDER_UBB);
        Timber.d("initBundle: " + info);
        if (!ObjectUtils.isEmpty(info)) {
            order = JsonConvert.fromJson(info, GoodsOrderInfo.class);
        }
    }

    @Override
    protected void initView() {
        rv = findViewById(R.id.rv_order);
        tv_num = findViewById(R.id.tv_order_num);
        tv_address_name = findViewById(R.id.tv_address_name);
        tv_address_phone = findViewById(R.id.tv_address_phone);
        tv_address_detail = findViewById(R.id.tv_address_detail);
    }

    @Override
    protected void initData() {
        // The count is formatted into the resource string, and the colour span covers the first
        // num.length() characters, e.g. one character for 3 items and two for 12.
        String num = order.getNum() + "";
        String oderNum = String.format(getString(R.string.string_order_price_num), num);
        SpannableString ss = new SpannableString(oderNum);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        ss.setSpan(span, 0, num.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_num.setText(ss);
        // initProducts must run before initRecyclerView, because the adapter is given the cart
        // list that initProducts prunes in place.
        initProducts();
        initRecyclerView();
        getAddressList();
    }

    /**
     * 初始化下单数据
     */
    private void initProducts() {
        List<CartStore> carts = order.getCartList();
        List<GoodsOrderUbb.Products> list = new ArrayList<>();
        // Both loops remove from the lists they walk and step the index back, so the element that
        // slides into the freed slot is not skipped. For example, with products [invalid A, valid
        // B], A is removed at j = 0, j becomes -1, and the loop's increment brings it back to 0
        // for B.
        for (int i = 0; i < carts.size(); i++) {
            CartStore store = carts.get(i);
            List<CartProduct> cps = store.getProducts();
            for (int j = 0; j < cps.size(); j++) {
                CartProduct cp = cps.get(j);
                // Products that are invalid by status or not checked are dropped from the store's
                // list, so they are neither posted nor shown.
                if (Utils.isGoodsInvalid(cp.getStatus()) || !cp.isChecked()) {
                    cps.remove(j);
                    j--;
                    continue;
                }
                // An id of 0 is sent as null. The send time is the store's send date, a space and
                // its first send time, or an empty string when the store has no send times.
                GoodsOrderUbb.Products product = new GoodsOrderUbb.Products(
                        cp.getId() == 0 ? null : cp.getId(),
                        store.getStoreId(),
                        cp.getSpecId(),
                        cp.getQuantity(),
                        ObjectUtils.isEmpty(store.getSendTimes())
                        ? "" : store.getSendDate() + " " + store.getSendTimes().get(0)
                );
                list.add(product);
            }

            // A store left with no products is removed, so the list shows no empty store sections.
            if (cps.size() == 0) {
                carts.remove(i);
                i--;
            }
        }
        Log.d(TAG, "initProducts: " + JsonConvert.toJson(carts));
        // Stores the flattened product list that udpateSendTime edits and ubbOrder posts.
        order.setProducts(list);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        adapter = new GoodsOrderAdapter(order.getCartList());
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        MyDecoration divider = new MyDecoration()
                .setColor(ContextCompat.getColor(this, R.color.gray_line1))
                .setDividerHeight(ConvertUtils.dp2px(1));
        rv.addItemDecoration(divider);
        //头部视图
        View headerView = getLayoutInflater().inflate(R.layout.header_goods_order, (ViewGroup) rv.getParent(), false);
        headerView.findViewById(R.id.ll_order_address).setOnClickListener(view -> {
            Bundle b = new Bundle();
            b.putBoolean(KfConstants.ORDER_UBB, true);
            ActivityUtils.startActivity(b, AddressActivity.class);
        });
        // These header views replace the references found in initView, so updateAddress writes
        // into the list header.
        tv_address_name = headerView.findViewById(R.id.tv_order_address_name);
        tv_address_phone = headerView.findViewById(R.id.tv_order_address_phone);
        tv_address_detail = headerView.findViewById(R.id.tv_order_address_detail);
        //底部视图
        View footerView = getLayoutInflater().inflate(R.layout.footer_goods_order, (ViewGroup) rv.getParent(), false);
        tv_product_price = footerView.findViewById(R.id.tv_order_product_price);
        tv_delivery_price = footerView.findViewById(R.id.tv_order_delivery_price);
        tv_price = footerView.findViewById(R.id.tv_order_price);
        et_order = footerView.findViewById(R.id.et_order);
        // Both amounts are shown as raw double text; only the total is rounded to two decimals.
        double productMoney = order.getOrderMoney();
        double deliveryMoney = order.getDeliveryMoney();
        tv_product_price.setText(String.format(getString(R.string.string_money), productMoney + ""));
        tv_delivery_price.setText(String.format(getString(R.string.string_money), deliveryMoney + ""));
        // Total is the product money plus the delivery money in cents, for example 12.1 + 3.2
        // gives "15.3".
        String totalMoney = String.format(getString(R.string.string_money),
                Math.round((productMoney + deliveryMoney) * 100) / 100.0 + "");
        String str = String.format(getString(R.string.string_pay), totalMoney);
        RelativeSizeSpan rss = new RelativeSizeSpan(1.6F);
        int color = getResources().getColor(R.color.theme_color);
        SpannableString ss = new SpannableString(str);
        // Characters from index 4 to the end are coloured and enlarged 1.6 times, leaving the
        // first four characters of the formatted pay text plain.
        ss.setSpan(new ForegroundColorSpan(color), 4, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(rss, 4, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_price.setText(ss);

        // Header and footer are attached before the adapter is set on the list.
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footerView);
        rv.setAdapter(adapter);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_order:
                ubbOrder();
                break;
        }
    }

    /**
     * 更新发货时间
     */
    private void udpateSendTime(int storeId, String sendTime) {
        // Every product of the given store gets the new send time, because one store shares a
        // single send time.
        List<GoodsOrderUbb.Products> list = order.getProducts();
        for (GoodsOrderUbb.Products product : list) {
            if (product.getStoreId() == storeId) {
                product.setSendTime(sendTime);
            }
        }
    }

    /**
     * 更新地址数据
     */
    private void updateAddress(String consignee, String mobile, String address) {
        String name = String.format(getString(R.string.string_delivery_people), consignee);
        // The label prefix is left unstyled: 4 characters for the name, 5 for the phone and
        // address, and the rest takes the title colour. The same values are stored on order for
        // submission.
        tv_address_name.setText(getAddressSpan(name, 4));
        String phone = String.format(getString(R.string.string_contact_phone), mobile);
        tv_address_phone.setText(getAddressSpan(phone, 5));
        String addr = String.format(getString(R.string.string_delivery_address), address);
        tv_address_detail.setText(getAddressSpan(addr, 5));
        order.setConsignee(consignee);
        order.setMobile(mobile);
        order.setAddress(address);
    }

    private SpannableString getAddressSpan(String str, int index) {
        int color = getResources().getColor(R.color.text_title);
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(color), index, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 点击提交订单
     */
    private void ubbOrder() {
        // The address fields are filled only by getAddressList or an address event; until then
        // submission stops with a prompt.
        if (ObjectUtils.isEmpty(order.getConsignee())
                || ObjectUtils.isEmpty(order.getMobile())
                || ObjectUtils.isEmpty(order.getAddress())
        ) {
            showToast(R.string.select_delivery_address);
            return;
        }

        // No accepted order yet, so a new request is built. Otherwise the earlier order is queried
        // again with a fresh count, without reposting.
        if (ObjectUtils.isEmpty(uuid)) {
            GoodsOrderUbb info = new GoodsOrderUbb();
            info.setAddress(order.getAddress());
            info.setConsignee(order.getConsignee());
            info.setMobile(order.getMobile());
            // Rounded to two decimals the same way as the displayed total and the amount handed to
            // PayActivity: 12.345 becomes 1234.5, rounds to 1235, giving 12.35.
            info.setOrderMoney(Math.round((order.getOrderMoney() + order.getDeliveryMoney()) * 100) / 100.0);
            info.setProducts(order.getProducts());
            info.setRemark(et_order.getText().toString().trim());
            // The request id is the getUuid string followed by another millisecond timestamp.
            info.setUuid(getUuid() + System.currentTimeMillis());
            postOrder(info);
        } else {
            count = 0;
            startOrderTimer();
        }
    }

    private String getUuid() {
        // Reads ANDROID_ID through Settings.System using the Settings.Secure key name; an empty
        // result falls back to a build-based string.
        String str = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Timber.d("getUuid1: " + str);
        if (ObjectUtils.isEmpty(str)) {
            // Thirteen Build fields each add one digit, the field's length mod 10; for example, a
            // BRAND of length 6 adds "6", giving a 13-digit string.
            str = "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                    Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
            Timber.d("getUuid2: " + str);
        }

        // Keeps at most 13 leading characters, then appends the current milliseconds and four
        // characters of a random UUID, so ids from one device differ per call.
        str = str.length() > 13 ? str.substring(0, 13) : str;
        str += System.currentTimeMillis();
        str += UUID.randomUUID().toString().substring(0, 4);
        Timber.d("getUuid3: " + str);
        return str;
    }

    private void postOrder(GoodsOrderUbb info) {
        KfApi.postOrder(this, info, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString data, Call call, Response response) {
                if (Utils.isState(data.getResultCode())) {
                    // The progress dialog is left showing while polling, and the accepted id is
                    // kept for status queries.
                    uuid = info.getUuid();
                    startOrderTimer();
                } else {
                    hideProgressDialog();
                    showToast(data.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideProgressDialog();
                showToast(R.string.exception);
            }
        });
    }

    private void startOrderTimer() {
        // With count starting at 0, timers are started for counts 0 to 5, giving six queries; at 6
        // the dialog is hidden and polling stops until the user submits again.
        if (count < 6) {
            showProgressDialog();
            timer.start();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending finish from querying the server after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 查询订单详情
     */
    private void getOrderById() {
        KfApi.getOrderById(this, uuid, new JsonCallback<ResultObj<GoodsOrderPay>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<GoodsOrderPay> data, Call call, Response response) {
                // A successful response carrying an order number ends polling and opens
                // PayActivity with that number and the two-decimal total.
                if (Utils.isState(data.getResultCode())) {
                    hideProgressDialog();
                    GoodsOrderPay orderPay = data.getData();
                    if (orderPay != null && !ObjectUtils.isEmpty(orderPay.getOrderNo())) {
                        Bundle b = new Bundle();
                        b.putString(KfConstants.ORDER_NO, orderPay.getOrderNo());
                        b.putString(KfConstants.ORDER_MONEY, Math.round((order.getOrderMoney()
                                + order.getDeliveryMoney()) * 100) / 100.0 + "");
                        ActivityUtils.startActivity(b, PayActivity.class);
                    } else {
                        // The order is not ready yet, so another two-second wait is scheduled,
                        // subject to the count limit.
                        startOrderTimer();
                    }
                } else {
                    // A non-success result code ends polling with an error toast.
                    hideProgressDialog();
                    showToast(R.string.data_except);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error only hides the dialog, so polling stops until the next submit.
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        KfApi.getAddressList(this, new JsonCallback<ResultList<Address>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<Address> data, Call call, Response response) {
                if (Utils.isState(data.getResultCode())) {
                    if (!ObjectUtils.isEmpty(data.getData())) {
                        List<Address> list = data.getData();
                        // The first address with isDefault equal to 1 wins; if there is none, the
                        // first address in the list is used.
                        boolean hasDefault = false;
                        for (Address address : list) {
                            if (address.getIsDefault() == 1) {
                                updateAddress(address.getConsignee(), address.getMobile(), address.getAddress());
                                hasDefault = true;
                                break;
                            }
                        }
                        if (!hasDefault) {
                            Address address = list.get(0);
                            updateAddress(address.getConsignee(), address.getMobile(), address.getAddress());
                        }
                    } else {
                        // With no saved addresses, the address fields stay empty and ubbOrder will
                        // refuse to submit.
                        showToast(R.string.select_delivery_address);
                    }
                } else {
                    showToast(data.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<Address> data, Exception e) {
                // The dialog shown in onBefore is hidden here in onAfter.
                hideProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        Timber.d("deviceEvent: " + event.action);
        // UPDATE_ORDER_ADDRESS carries consignee, mobile and address in s1 to s3;
        // UPDATE_ORDER_SEND_TIME carries the store id in i1 and the send time in s1.
        if (event.action == MsgEvent.UPDATE_ORDER_ADDRESS) {
            updateAddress(event.s1, event.s2, event.s3);
        } else if (event.action == MsgEvent.UPDATE_ORDER_SEND_TIME) {
            udpateSendTime(event.i1, event.s1);
        }
    }

}
