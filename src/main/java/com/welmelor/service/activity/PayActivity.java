/*
 * Runs the payment step for one order, whose number and display amount come in the launch bundle,
 * letting the user pay with Alipay or WeChat Pay. Pressing pay asks the server for a payment
 * signature for the currently selected method, then either runs the Alipay SDK on a worker thread
 * or hands a PayReq to the WeChat SDK. The Alipay outcome returns through MyHandler on the main
 * thread, while the WeChat outcome arrives as an EventBus MsgEvent in deviceEvent. Success,
 * failure and user cancellation all end in payResult, which closes the payment screens and opens
 * the goods order list.
 */
package com.welmelor.service.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConfig;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.CallOrderInfo;
import com.welmelor.service.entity.GoodsOrderPaySign;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.util.Utils;
import com.welmelor.service.wxapi.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PayActivity extends BaseActivity {
    private RelativeLayout rl_progress;
    private ImageView iv_pay_cancel;
    private TextView tv_money;
    private ImageView iv_alipay, iv_wechat;
    private TextView tv_pay;

    private IWXAPI iwxapi;
    private String orderNo;
    private String money;
    private boolean isAlipay = true;//false为微信支付

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and Alipay results posted from the worker thread are
     * handled there.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initBundle(final Bundle bundle) {
        // Both values are read as strings with no fallback; money is only displayed, and orderNo
        // is what the signature request sends.
        orderNo = bundle.getString(KfConstants.ORDER_NO);
        money = bundle.getString(KfConstants.ORDER_MONEY);
    }

    @Override
    protected void initView() {
        rl_progress = findViewById(R.id.rl_progress);
        iv_pay_cancel = findViewById(R.id.iv_pay_cancel);
        tv_money = findViewById(R.id.tv_pay_money);
        iv_alipay = findViewById(R.id.iv_alipay);
        iv_wechat = findViewById(R.id.iv_wechat);
        tv_pay = findViewById(R.id.tv_pay);
    }

    @Override
    protected void initData() {
        // The API object is needed both for the install check before a WeChat payment and for
        // sending the PayReq later.
        iwxapi = WXAPIFactory.createWXAPI(this, KfConfig.APP_ID);
        tv_money.setText(money);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_pay_cancel:
                onOrderCancelDialog();
                break;
            case R.id.iv_alipay:
                isAlipay = true;
                changPayType();
                break;
            case R.id.iv_wechat:
                isAlipay = false;
                changPayType();
                break;
            // Alipay goes straight to the signature request; WeChat first requires an installed
            // client that supports payment, otherwise only a toast is shown and no request is
            // made.
            case R.id.tv_pay: {
                if (isAlipay) {
                    getOrderSign();
                } else {
                    if (isWXAppInstalledAndSupported()) {
                        getOrderSign();
                    } else {
                        showToast(R.string.please_install_wechat_to_pay);
                    }
                }
            }
            break;
        }
    }

    private void showProgress() {
        rl_progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rl_progress.setVisibility(View.GONE);
    }

    /**
     * The two icons always show opposite states, so exactly one method appears selected after
     * either tap.
     */
    private void changPayType() {
        iv_alipay.setImageResource(isAlipay ? R.drawable.ic_pay_selected : R.drawable.ic_pay_normal);
        iv_wechat.setImageResource(isAlipay ? R.drawable.ic_pay_normal : R.drawable.ic_pay_selected);
    }

    /**
     * result true:成功 false:失败 null:取消
     */
    private void payResult(Boolean result) {
        // Maps the tri-state result to a message: null shows the cancel text, true success, false
        // failure.
        int resultRes;
        if (result == null) {
            resultRes = R.string.cancel_order;
        } else {
            resultRes = result ? R.string.pay_success : R.string.pay_failed;
        }
        showToast(resultRes);
        Timber.d("payResult: " + result);

        // Finishes every open activity except the main, goods list and mine screens, which also
        // closes this PayActivity, so the order list opens on top of whichever of those three
        // remain.
        for (Activity activity : ActivityUtils.getActivityList()) {
            Class<? extends Activity> activityClass = activity.getClass();
            if (!MainActivity.class.equals(activityClass)
                    && !GoodsListActivity.class.equals(activityClass)
                    && !MineActivity.class.equals(activityClass)) {
                activity.finish();
            }
        }
        // A cancelled payment is treated like a failed one from here on, so it lands on the
        // waiting-for-payment tab; only true selects the in-progress tab.
        if (result == null) {
            result = false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.ORDER_TYPE, result ? OrderConstants.TYPE_GOODS_ORDER_DOING : OrderConstants.TYPE_GOODS_ORDER_WATING);
        ActivityUtils.startActivity(bundle, GoodsOrderListActivity.class);
    }

    private void callAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void onWxPayReq(CallOrderInfo info) {
        // Registers the app id with the WeChat SDK before sending, as the SDK requires.
        iwxapi.registerApp(KfConfig.APP_ID);
        PayReq req = new PayReq();
        //微信分配的公众号ID
        req.appId = info.getAppid();
        //微信支付分配的商户号
        req.partnerId = info.getPartnerid();
        //微信返回的支付交易会话ID
        req.prepayId = info.getPrepayid();
        //固定值 "Sign=WXPay"
        req.packageValue = "Sign=WXPay";
        //随机字符串
        req.nonceStr = info.getNoncestr();
        //时间戳
        req.timeStamp = info.getTimestamp();
        //签名
        req.sign = info.getSign();
        // Nothing comes back from this call; the payment outcome is delivered later as a MsgEvent
        // and handled by deviceEvent.
        iwxapi.sendReq(req);
    }

    private boolean isWXAppInstalledAndSupported() {
        // The installed client's supported API level must be at least the SDK's payment threshold,
        // so an old WeChat client is treated as not installed.
        return iwxapi.isWXAppInstalled() && iwxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and routed to the cancel dialog, so the user cannot leave the payment
        // screen without confirming cancellation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onOrderCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onOrderCancelDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContentMessage(getString(R.string.is_cancel_this_order));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                // Passing null marks this as a cancellation; the dialog is dismissed first because
                // payResult finishes this activity.
                payResult(null);
            }
        });
        dialog.show();
    }

    private void getOrderSign() {
        // The isAlipay flag decides both which signature the server is asked for and, in
        // onSuccess, how the returned data is used.
        KfApi.getOrderSign(this, orderNo, isAlipay, new JsonCallback<ResultObj<GoodsOrderPaySign>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }

            @Override
            public void onSuccess(ResultObj<GoodsOrderPaySign> rj, Call call, Response response) {
                if (Utils.isState(rj.getResultCode())) {
                    GoodsOrderPaySign paySign = rj.getData();
                    if (isAlipay) {
                        // For Alipay the whole sign string is the order info handed to PayTask, so
                        // a missing data object or an empty sign aborts with a data error toast.
                        if (paySign == null || ObjectUtils.isEmpty(paySign.getSign())) {
                            showToast(R.string.data_except);
                        } else {
                            callAliPay(paySign.getSign());
                        }
                    } else {
                        // For WeChat the payload is the nested call-order object instead; a null
                        // data object or a null call order both end in the same data error toast.
                        CallOrderInfo callOrderInfo = paySign == null ? null : paySign.getCallOrder();
                        if (callOrderInfo != null) {
                            onWxPayReq(callOrderInfo);
                        } else {
                            showToast(R.string.data_except);
                        }
                    }
                } else {
                    showToast(rj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<GoodsOrderPaySign> rj, Exception e) {
                // The progress overlay shown in onBefore is hidden here after the request ends,
                // whichever branch onSuccess took.
                hideProgress();
            }
        });
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        // Only the two WeChat pay actions are handled; any other MsgEvent action received by this
        // subscriber is ignored.
        switch (event.action) {
            case MsgEvent.WX_PAY_SUCCESS:
                Timber.d("deviceEvent: WX_PAY_SUCCESS");
                payResult(true);
                break;

            case MsgEvent.WX_PAY_FAILED:
                Timber.d("deviceEvent: WX_PAY_FAILED");
                payResult(false);
                break;
        }
    }


    /**
     * Tags the Alipay result message so MyHandler can tell it apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Static, holding the activity only weakly, so a pending Alipay result message does not keep a
     * closed PayActivity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PayActivity> mWeakReference;

        public MyHandler(final PayActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            PayActivity activity = mWeakReference.get();
            // If the activity has already been collected, the result is only logged and dropped.
            if (activity == null) {
                Timber.d("handleMessage: null");
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Starts empty, so a result object that is neither a String nor a Map falls
                    // through as a failure.
                    String resultStatus = "";
                    if (msg.obj instanceof String) {
                        PayResult payResult = new PayResult((String) msg.obj);
                        resultStatus = payResult.getResultStatus();
                    } else if (msg.obj instanceof Map) {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        resultStatus = payResult.getResultStatus();
                    }
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        activity.payResult(true);
                    } else {
                        // Every status other than the success code, including the empty default,
                        // is reported as a failure and never as a cancellation.
                        activity.payResult(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
