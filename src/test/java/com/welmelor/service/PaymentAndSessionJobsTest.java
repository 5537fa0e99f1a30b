/*
 * Drives WeChat payment results into the pay screen and checks the forced sign-out on an expired
 * session. payWithResult opens PayActivity, has the WeChat SDK's sender build the intent for
 * WXPayEntryActivity, starts the entry screen with it, and checks the toast, that both screens
 * finish and that the order list opens with the expected order type. The session test clears the
 * server's state, so that the next refresh of the main screen ends on the login screen with the
 * stored user gone.
 */
package com.welmelor.service;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welmelor.service.activity.GoodsOrderListActivity;
import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.PayActivity;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat's payment result reaching the pay screen (J35), and the forced sign-out on an expired
 * session (J36).
 */
public class PaymentAndSessionJobsTest extends AppTestBase {

    @Test
    public void j35_weChatPayResultReachesPayActivity() {
        // A success shows pay_success and opens the order list with orderType "2"; a cancel shows
        // pay_failed with orderType "1".
        payWithResult(BaseResp.ErrCode.ERR_OK, R.string.pay_success, "2");
        payWithResult(BaseResp.ErrCode.ERR_USER_CANCEL, R.string.pay_failed, "1");
    }

    @Test
    public void j36_expiredSessionSignsOutToLogin() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        // the server forgets the session, so its replies now carry resultCode 31
        server.reset();
        ((SmartRefreshLayout) main.findViewById(R.id.srl_main)).autoRefresh();
        waitForServer();
        assertEquals("请先登录", toast());
        LoginActivity login = startNext(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(SessionCache.get().getUser());
        // The login screen is filled with the account used to sign in.
        assertEquals("manager", ((TextView) login.findViewById(R.id.et_login_account)).getText().toString());
    }

    /** Opens the pay screen, lets WeChat's SDK deliver a result to its entry screen, then closes both. */
    private static void payWithResult(int errCode, int toast, String orderType) {
        // The order number and money come in as extras; the money is shown exactly as given,
        // "19.90".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderNo", "GD1").putExtra("orderMoney", "19.90");
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, open).setup();
        assertEquals("19.90", ((TextView) pay.get().findViewById(R.id.tv_pay_money)).getText().toString());

        // The pay screen is still open while the entry screen gets the result, so the result must
        // reach it.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(errCode)).setup();
        assertTrue(entry.get().isFinishing());
        assertEquals(string(toast), toast());
        assertTrue(pay.get().isFinishing());
        Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsOrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(orderType, orders.getStringExtra("orderType"));
        // Both screens are destroyed so they cannot answer results sent by later tests.
        entry.destroy();
        pay.destroy();
    }

    /** The intent that WeChat sends to the app's entry screen, built by the SDK's own sender. */
    private static Intent fromWeChat(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        Bundle bundle = new Bundle();
        // The response is written into the bundle the SDK carries to the entry screen.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is this app's entry screen, so the SDK addresses the intent to it.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // pay screens left open by other tests answer the result too; only WeChat's intent counts here
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        // The shadow captures the started intent instead of launching it; it is read back here and
        // handed to buildActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
