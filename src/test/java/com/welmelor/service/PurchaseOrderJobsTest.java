/*
 * Drives the manager's purchase orders end to end against the test server: buying a product,
 * choosing an address and a delivery slot, submitting, paying, browsing orders by status tab,
 * cancelling from the detail and refunding part of a delivering order. Each test signs in, reaches
 * screens with startNext or open, and then checks both the screen text and the server's own
 * records through serverOrders and serverDetail. Both open and submit wait for the server before
 * they return, so the assertions run after the replies have arrived. The static helpers at the end
 * are shared with other test classes. The h2000dp qualifier makes the screen tall, so the lists
 * have room to lay out more rows at once.
 */
package com.welmelor.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmelor.service.activity.AddressActivity;
import com.welmelor.service.activity.GoodsDetailActivity;
import com.welmelor.service.activity.GoodsOrderActivity;
import com.welmelor.service.activity.GoodsOrderDetailActivity;
import com.welmelor.service.activity.GoodsOrderListActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.MineActivity;
import com.welmelor.service.activity.OrderChargebackActivity;
import com.welmelor.service.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.call;
import static com.welmelor.service.CommunityOrderTestBase.dialog;
import static com.welmelor.service.CommunityOrderTestBase.dialogText;
import static com.welmelor.service.CommunityOrderTestBase.inDialog;
import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.pullDown;
import static com.welmelor.service.CommunityOrderTestBase.pullUp;
import static com.welmelor.service.CommunityOrderTestBase.rows;
import static com.welmelor.service.CommunityOrderTestBase.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17, J18, J20, J21 and J29 (purchase side): the manager's own purchase orders, from order to refund. */
@Config(qualifiers = "h2000dp")
public class PurchaseOrderJobsTest extends AppTestBase {

    @Test
    public void j17_confirmAndSubmitTheOrder() {
        // buyNow with count 1 taps buy without tapping add, so the order holds one item. The
        // header starts with the default address from the server.
        GoodsOrderActivity order = buyNow(101, 1);
        assertEquals("收货人：张经理 联系电话：13800000001 收货地址：阳光花园服务中心", address(order));
        // The header opens the address list to pick one; the pick comes back to the header.
        click(order, R.id.ll_order_address);
        // The address screen is started by the header click. tap finds the row by its text and
        // clicks it, and the screen then finishes and hands the choice back to the header.
        Activity pick = startNext(AddressActivity.class);
        tap(pick.findViewById(R.id.rv_address), "翠湖小区服务中心");
        assertTrue(pick.isFinishing());
        assertEquals("收货人：张经理 联系电话：13800000001 收货地址：翠湖小区服务中心", address(order));
        // The store's delivery time: the second slot of the picker.
        String date = text(order, R.id.tv_order_time_service).split(" ")[0];
        order.findViewById(R.id.tv_order_time_service).performClick();
        ((NumberPicker) dialog(R.id.options1).findViewById(R.id.options1)).setValue(1);
        inDialog(R.id.tv_pickerview_confirm);
        assertEquals(date + " 14:00-18:00", text(order, R.id.tv_order_time_service));
        ((EditText) order.findViewById(R.id.et_order)).setText("放门卫室");

        Intent pay = submit(order);
        // serverOrders("1") lists unpaid orders newest first, so element 0 is the order just
        // placed.
        JsonObject made = serverOrders("1").get(0).getAsJsonObject();
        // The pay screen must get the server's order number and the sum as the text 11.5.
        assertEquals(made.get("orderNo").getAsString() + " 11.5",
                pay.getStringExtra("orderNo") + " " + pay.getStringExtra("orderMoney"));
        // The detail's first store carries the chosen delivery date. Together with the address,
        // remark and money, this shows that every choice made on the screen reached the server.
        JsonObject detail = serverDetail(made.get("orderId").getAsInt());
        JsonObject store = detail.getAsJsonArray("storeVos").get(0).getAsJsonObject();
        assertEquals("翠湖小区服务中心 放门卫室 " + date + " 14:00-18:00 11.5", detail.get("address").getAsString() + " "
                + detail.get("remark").getAsString() + " " + store.get("sendDate").getAsString() + " "
                + detail.get("orderMoney").getAsString());
        // A second tap asks for the same order again instead of placing another.
        assertEquals(pay.getStringExtra("orderNo"), submit(order).getStringExtra("orderNo"));
        // Two unpaid orders: the one the fixture already holds and the one placed here. A second
        // placed order would make three.
        assertEquals(2, serverOrders("1").size());
    }

    @Test
    public void j18_payWithAlipayAnswersUnpaidAndOpensTheWaitingTab() {
        signIn("manager", "123456", MainActivity.class);
        // The fixture's unpaid order of 153.0 is paid directly through the pay screen, with the
        // same extras the app passes.
        PayActivity pay = pay(serverOrders("1").get(0).getAsJsonObject());
        assertEquals("153.0", text(pay, R.id.tv_pay_money));
        // Alipay is the default; with no wallet app its SDK answers that nothing was paid.
        click(pay, R.id.tv_pay);
        // The SDK answers on its own thread, so the looper has to be pumped until the next screen
        // is queued.
        awaitSdk();
        assertEquals(string(R.string.pay_failed), toast());
        assertTrue(pay.isFinishing());
        // After the failed payment, the pay screen closes and opens the order list on the waiting
        // tab, with orderType "1".
        GoodsOrderListActivity list = startNext(GoodsOrderListActivity.class);
        assertEquals("1", list.getIntent().getStringExtra("orderType"));
        assertEquals(asList("待支付 ￥153.0"), orders(page(list)));
        // The server still holds the order in status 1, so the failed payment changed nothing
        // there.
        assertEquals("1", serverOrders("1").get(0).getAsJsonObject().get("orderStatus").getAsString());
    }

    @Test
    public void j20_purchaseOrdersByStatusTab() {
        // The second order shortcut opens the list on a tab that holds the one delivering order.
        click(mine(), R.id.tv_mine_order2);
        GoodsOrderListActivity list = startNext(GoodsOrderListActivity.class);
        assertEquals(asList("配送中 ￥91.0"), orders(page(list)));
        // The "all" tab shows every status, in the order the server lists them.
        tap(list.findViewById(R.id.magic_indicator), string(R.string.all));
        assertEquals(asList("待支付 ￥153.0", "配送中 ￥91.0", "审核中 ￥60.0", "已关闭 ￥51.0", "已完成 ￥108.0"),
                orders(page(list)));
        // A refresh that fails offline keeps the rows and the pages loaded, so the next pull-up adds none twice.
        offline(() -> pullDown(page(list).findViewById(R.id.srl_order)));
        pullUp(page(list).findViewById(R.id.srl_order));
        // Still five rows, so the pull-up did not append the first page a second time.
        assertEquals(5, rows(page(list).findViewById(R.id.rv_order)).size());
        tap(list.findViewById(R.id.magic_indicator), string(R.string.closed));
        assertEquals(asList("已关闭 ￥51.0"), orders(page(list)));
        rows(page(list).findViewById(R.id.rv_order)).get(0).performClick();
        // Clicking a row only queues the detail intent. getNextStartedActivity reads that intent
        // without creating the screen.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent carries the tab's status "4" as a string and the order id as an int.
        assertEquals(GoodsOrderDetailActivity.class.getName() + " 4 " + serverOrders("4").get(0).getAsJsonObject().get("orderId"),
                detail.getComponent().getClassName() + " " + detail.getStringExtra("orderStatus") + " " + detail.getIntExtra("id", 0));
    }

    @Test
    public void j21_detailOffersPayNowAndCancel() {
        click(mine(), R.id.tv_mine_order1);
        GoodsOrderListActivity list = startNext(GoodsOrderListActivity.class);
        // The first shortcut opens the waiting tab, and its first row is the fixture's unpaid
        // order.
        rows(page(list).findViewById(R.id.rv_order)).get(0).performClick();
        GoodsOrderDetailActivity detail = startNext(GoodsOrderDetailActivity.class);
        JsonObject unpaid = serverOrders("1").get(0).getAsJsonObject();
        assertEquals("待支付 " + unpaid.get("orderNo").getAsString() + " 张经理 13800000001 阳光花园服务中心",
                text(detail, R.id.tv_order_detail_status) + " " + text(detail, R.id.tv_order_detail_code) + " "
                        + text(detail, R.id.tv_order_detail_contact) + " " + text(detail, R.id.tv_order_detail_phone) + " "
                        + text(detail, R.id.tv_order_detail_address));
        click(detail, R.id.tv_order_detail_bottom_right);
        // The right button opens the pay screen with the order number and the money. The intent is
        // read, not launched.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName() + " " + unpaid.get("orderNo").getAsString() + " 153.0",
                pay.getComponent().getClassName() + " " + pay.getStringExtra("orderNo") + " " + pay.getStringExtra("orderMoney"));
        click(detail, R.id.tv_order_detail_bottom_left);
        // The left button cancels, and it first asks in a confirm dialog.
        assertEquals(string(R.string.are_your_sure_cancel_order), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.success), toast());
        assertTrue(detail.isFinishing());
        // The waiting tab reloads without the order, which the server has closed.
        assertEquals(asList(), orders(page(list)));
        // The cancelled 153.0 order now lists first under status 4, ahead of the closed 51.0 order
        // that was already there.
        assertEquals(asList("4 153.0", "4 51.0"), orders(serverOrders("4")));
    }

    @Test
    public void j29_refundCheckedGoodsOfADeliveringOrder() {
        signIn("manager", "123456", MainActivity.class);
        // The first delivering order, status 2, is the one with goods that can be refunded.
        int id = serverOrders("2").get(0).getAsJsonObject().get("orderId").getAsInt();
        // The detail is opened with the same extras the list would pass.
        GoodsOrderDetailActivity detail = detail(id, "2");
        click(detail, R.id.tv_order_detail_bottom_right);
        OrderChargebackActivity refund = startNext(OrderChargebackActivity.class);
        List<View> rows = rows(refund.findViewById(R.id.rv_order_chargeback));
        assertEquals("苹果 x10 香蕉 x5", label(rows.get(0), R.id.tv_goods_name) + " " + label(rows.get(0), R.id.tv_goods_num)
                + " " + label(rows.get(1), R.id.tv_goods_name) + " " + label(rows.get(1), R.id.tv_goods_num));
        // Nothing checked: nothing is sent and nothing is said.
        click(refund, R.id.tv_order_chargeback);
        // With no row checked, the tap leaves no toast at all.
        assertNull(toast());
        rows.get(0).findViewById(R.id.iv_check).performClick();
        click(refund, R.id.tv_order_chargeback);
        // The apple row is checked but its count is still empty, so the count check fails first.
        assertEquals(string(R.string.refund_num_must_be_greater_then_zreo), toast());
        EditText num = rows.get(0).findViewById(R.id.et_order_num);
        // 11 is more than the 10 apples bought.
        num.setText("11");
        click(refund, R.id.tv_order_chargeback);
        assertEquals(string(R.string.refund_num_must_be_not_greater_then_goods_num), toast());
        // 3 is within 1..10, so the next rule to fail is the missing reason.
        num.setText("3");
        click(refund, R.id.tv_order_chargeback);
        assertEquals(string(R.string.refund_reason_is_not_null), toast());
        ((EditText) rows.get(0).findViewById(R.id.et_order_reason)).setText("有压坏");
        click(refund, R.id.tv_order_chargeback);
        assertEquals(string(R.string.success), toast());
        assertTrue(refund.isFinishing());
        // A successful refund finishes the refund screen and also the detail behind it.
        assertTrue(detail.isFinishing());
        // The server puts the 3 apples under review with their reason and the order goes to "returning" (5).
        JsonObject after = serverDetail(id);
        JsonObject apple = after.getAsJsonArray("storeVos").get(0).getAsJsonObject().getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("5 3 有压坏", after.get("orderStatus").getAsString() + " " + apple.get("auditQuantity").getAsString()
                + " " + apple.get("reason").getAsString());
    }

    // ---------------------------------------------------------------- also used by AddressJobsTest and PurchaseRulesTest

    static MineActivity mine() {
        // Signs in and opens the profile screen through the title's right icon.
        click(signIn("manager", "123456", MainActivity.class), R.id.iv_title_right);
        return startNext(MineActivity.class);
    }

    /** Signs in and buys count of a product from its detail screen (J15); returns the order screen. */
    static GoodsOrderActivity buyNow(int productId, int count) {
        signIn("manager", "123456", MainActivity.class);
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, new Intent().putExtra("id", productId));
        // The loop starts at 1 because the detail screen starts at one item. For count 3 it taps
        // add twice.
        for (int i = 1; i < count; i++) click(goods, R.id.iv_cart_add);
        click(goods, R.id.tv_goods_buy);
        return startNext(GoodsOrderActivity.class);
    }

    /** Taps submit and lets the app's 2 s poll run; returns the pay screen that it opens. */
    static Intent submit(GoodsOrderActivity order) {
        click(order, R.id.tv_order);
        // idleFor moves the main looper's clock ahead by 2 s so that the app's delayed poll runs.
        // waitForServer then lets its replies arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForServer();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The failure message includes the latest toast, so a refused submit shows the app's own
        // reason.
        assertNotNull("no pay screen; toast: " + toast(), pay);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }

    private static String address(GoodsOrderActivity order) {
        // Joins the header's name, phone and address labels with single spaces, which is the
        // format the tests assert.
        return text(order, R.id.tv_order_address_name) + " " + text(order, R.id.tv_order_address_phone) + " "
                + text(order, R.id.tv_order_address_detail);
    }

    /** Opens the pay screen for an order with the extras that the app gives it. */
    static PayActivity pay(JsonObject order) {
        // Both extras are passed as strings, the same types that submit reads from the app's own
        // intent.
        return open(PayActivity.class, new Intent().putExtra("orderNo", order.get("orderNo").getAsString())
                .putExtra("orderMoney", order.get("orderMoney").getAsString()));
    }

    /** Opens an order's detail with the extras that the order list gives it. */
    static GoodsOrderDetailActivity detail(int id, String status) {
        return open(GoodsOrderDetailActivity.class, new Intent().putExtra("id", id).putExtra("orderStatus", status));
    }

    static <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass points the intent at the requested screen. setup() runs the activity through
        // its lifecycle up to a visible, resumed screen, and the wait then lets its first requests
        // answer.
        T activity = Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        waitForServer();
        return activity;
    }

    /** Runs the main looper until the payment SDK's own thread has answered and a screen was opened. */
    private static void awaitSdk() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        try {
            // The loop runs at most 6000 rounds of 10 ms, about 60 s, and stops once a started
            // screen is queued. peek leaves that intent in the queue so the test can still read it
            // afterwards.
            for (int i = 0; i < 6000 && app.peekNextStartedActivity() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion failure, so the test stops instead of carrying on
            // before the SDK answers.
            throw new AssertionError(e);
        }
    }

    /** The page of the order list's current tab. */
    private static View page(GoodsOrderListActivity list) {
        ViewPager pager = list.findViewById(R.id.view_pager);
        // Takes the fragment at the pager's current index. Its view holds that tab's swipe layout
        // and list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The rows of an order page as "status price". */
    private static List<String> orders(View page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page.findViewById(R.id.rv_order))) {
            // Each row becomes its status label and its price label, joined by a space.
            out.add(label(row, R.id.tv_order_status) + " " + label(row, R.id.tv_order_price));
        }
        return out;
    }

    /** The server's rows as "status money". */
    private static List<String> orders(JsonArray rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = rows.get(i).getAsJsonObject();
            // Reads the server's status and money as text, so they compare directly with the
            // strings in the tests.
            out.add(o.get("orderStatus").getAsString() + " " + o.get("orderMoney").getAsString());
        }
        return out;
    }

    /** The manager's goods orders that the server lists in a status ("0" all), newest first. */
    static JsonArray serverOrders(String status) {
        // Unwraps data.rows from the reply of the shared call helper.
        return call("GET", "/api/ubb/app/order/" + status + "/1/10").getAsJsonObject("data").getAsJsonArray("rows");
    }

    static JsonObject serverDetail(int id) {
        // The reply's data object holds the whole order, including storeVos with their products.
        return call("GET", "/api/ubb/app/order/" + id + "/").getAsJsonObject("data");
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so any label anywhere in the window can be read.
        return label(activity.getWindow().getDecorView(), id);
    }
}
