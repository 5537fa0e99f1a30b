/*
 * Checks the rules under the purchase jobs: how the order money adds goods and each store's fee,
 * that nothing is ordered without an address, the WeChat and cancel paths of the pay screen, which
 * actions the order detail offers, and a refund that finds nothing to refund. Each test builds on
 * PurchaseOrderJobsTest's helpers for buying, opening screens and reading the server. It checks
 * the screen and then the server's record, to show that the screen's outcome matches what was
 * stored.
 */
package com.welmelor.service;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmelor.service.activity.CartActivity;
import com.welmelor.service.activity.GoodsListActivity;
import com.welmelor.service.activity.GoodsOrderActivity;
import com.welmelor.service.activity.GoodsOrderDetailActivity;
import com.welmelor.service.activity.GoodsOrderListActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.OrderChargebackActivity;
import com.welmelor.service.activity.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.call;
import static com.welmelor.service.CommunityOrderTestBase.dialog;
import static com.welmelor.service.CommunityOrderTestBase.dialogText;
import static com.welmelor.service.CommunityOrderTestBase.inDialog;
import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.rows;
import static com.welmelor.service.PurchaseOrderJobsTest.buyNow;
import static com.welmelor.service.PurchaseOrderJobsTest.detail;
import static com.welmelor.service.PurchaseOrderJobsTest.open;
import static com.welmelor.service.PurchaseOrderJobsTest.serverDetail;
import static com.welmelor.service.PurchaseOrderJobsTest.serverOrders;
import static com.welmelor.service.PurchaseOrderJobsTest.submit;
import static com.welmelor.service.PurchaseOrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths under the purchase-order jobs J17, J18, J21 and J29. */
@Config(qualifiers = "h2000dp")
public class PurchaseRulesTest extends AppTestBase {

    @Test
    public void orderMoneyAddsEachStoresDeliveryFeeOnce() {
        // Cart: apples 2 x 6.5 from a store with a 5.0 fee, rice 32 free of fee; the sold-off line's store adds none.
        click(signIn("manager", "123456", MainActivity.class), R.id.btn_offline);
        click(startNext(GoodsListActivity.class), R.id.iv_goods_shopping_cart);
        CartActivity cart = startNext(CartActivity.class);
        // Selects every cart line before paying.
        click(cart, R.id.iv_cart_select);
        click(cart, R.id.tv_cart_pay);
        GoodsOrderActivity order = startNext(GoodsOrderActivity.class);
        // Goods 2 x 6.5 = 13.0 plus 32.0 gives 45.0. One 5.0 fee gives 50.0.
        assertEquals("2件商品 ￥45.0 ￥5.0 实付款：￥50.0", money(order));
        // The server takes the order only when the amount sent matches its own sum with the fees.
        Intent pay = submit(order);
        // The pay extra and the server's new unpaid order both hold 50.0.
        assertEquals("50.0 50.0", pay.getStringExtra("orderMoney") + " "
                + serverOrders("1").get(0).getAsJsonObject().get("orderMoney").getAsString());
        // Buy now: 3 x 4.2 is kept in cents, plus the store's fee.
        assertEquals("3件商品 ￥12.6 ￥5.0 实付款：￥17.6", money(buyNow(102, 3)));
    }

    @Test
    public void withoutAnAddressNothingIsOrdered() {
        signIn("manager", "123456", MainActivity.class);
        // Deletes every saved address through the API, so the order screen opens with none.
        for (JsonElement a : call("GET", "/api/ubb/address").getAsJsonArray("data")) {
            call("DELETE", "/api/ubb/address/" + a.getAsJsonObject().get("id").getAsInt());
        }
        GoodsOrderActivity order = buyNow(101, 1);
        // The order screen warns as soon as it opens.
        assertEquals(string(R.string.select_delivery_address), toast());
        // The reset clears the first toast, so the next assertion sees only the one the submit tap
        // makes.
        ShadowToast.reset();
        click(order, R.id.tv_order);
        assertEquals(string(R.string.select_delivery_address), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Only the fixture's one unpaid order exists, so the submit sent nothing.
        assertEquals(1, serverOrders("1").size());
    }

    @Test
    public void weChatNeedsItsAppAndCancellingPaymentKeepsTheOrderUnpaid() {
        signIn("manager", "123456", MainActivity.class);
        JsonObject unpaid = serverOrders("1").get(0).getAsJsonObject();
        PayActivity pay = PurchaseOrderJobsTest.pay(unpaid);
        click(pay, R.id.iv_wechat);
        click(pay, R.id.tv_pay);
        // The device has no WeChat app, so the app shows a toast and starts nothing.
        assertEquals(string(R.string.please_install_wechat_to_pay), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The cancel button and Back both ask first; "cancel" in the dialog stays on the screen.
        click(pay, R.id.iv_pay_cancel);
        assertEquals(string(R.string.is_cancel_this_order), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_cancel);
        assertFalse(pay.isFinishing());
        // A Back key-down opens the same confirm dialog that the cancel button opens.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog(R.id.tv_confirm).isShowing());
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.cancel_order), toast());
        assertTrue(pay.isFinishing());
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsOrderListActivity.class.getName() + " 1", list.getComponent().getClassName() + " " + list.getStringExtra("orderType"));
        // The order stays in status 1 on the server. Confirming only leaves payment and opens the
        // waiting tab; it does not cancel the order.
        assertEquals("1", serverDetail(unpaid.get("orderId").getAsInt()).get("orderStatus").getAsString());
    }

    @Test
    public void detailBarFollowsTheStatusAndARefusedCancelStays() {
        signIn("manager", "123456", MainActivity.class);
        // A finished order has no actions, but shows how it was paid.
        GoodsOrderDetailActivity finished = detail(serverOrders("3").get(0).getAsJsonObject().get("orderId").getAsInt(), "3");
        // For status 3 the bottom action bar is hidden, while the pay type is still shown.
        assertEquals("已完成 false 支付宝", text(finished, R.id.tv_order_detail_status) + " "
                + finished.findViewById(R.id.ll_order_detail_bottom).isShown() + " " + text(finished, R.id.tv_order_detail_pay_type));
        // Opened from a stale list as unpaid, an order already in delivery cannot be cancelled.
        int delivering = serverOrders("2").get(0).getAsJsonObject().get("orderId").getAsInt();
        // The order is opened as status "1" even though the server has it in status 2.
        GoodsOrderDetailActivity stale = detail(delivering, "1");
        click(stale, R.id.tv_order_detail_bottom_left);
        inDialog(R.id.tv_confirm);
        // The server's refusal text is shown as the toast, the screen stays open, and the server
        // keeps the order in status 2.
        assertEquals("订单当前状态不能取消", toast());
        assertFalse(stale.isFinishing());
        assertEquals("2", serverDetail(delivering).get("orderStatus").getAsString());
    }

    @Test
    public void refundOfAnOrderNotInDeliveryFindsNothingAndCloses() {
        signIn("manager", "123456", MainActivity.class);
        String finished = serverOrders("3").get(0).getAsJsonObject().get("orderId").getAsString();
        // The refund screen is opened directly with a finished order's id, status "3" and flag set
        // to true.
        OrderChargebackActivity refund = open(OrderChargebackActivity.class, new Intent()
                .putExtra("orderId", finished).putExtra("orderStatus", "3").putExtra("flag", true));
        // It finds no refundable goods, shows a toast and finishes.
        assertEquals(string(R.string.no_order_chargeback), toast());
        assertTrue(refund.isFinishing());
    }

    /** The count, then the goods money, delivery money and total in the list's footer. */
    private static String money(GoodsOrderActivity order) {
        // The footer is the last row of the order list, while the item count is read from the
        // screen header.
        List<View> rows = rows(order.findViewById(R.id.rv_order));
        View footer = rows.get(rows.size() - 1);
        return text(order, R.id.tv_order_num) + " " + label(footer, R.id.tv_order_product_price) + " "
                + label(footer, R.id.tv_order_delivery_price) + " " + label(footer, R.id.tv_order_price);
    }
}
