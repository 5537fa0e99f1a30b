/*
 * Drives the order screens end to end under Robolectric, one test per job, each beginning with
 * orders(), which signs in as manager and opens OrderActivity from the dashboard. Each step is a
 * click, tab, category or dialog helper that waits for the server before the next assertion, so
 * assertions see settled screens. Each outcome is checked on screen (labels, rows, toasts, dialog
 * text) and, for most jobs, on the server too, which serverRows and firstOrder read through the
 * order list endpoint with the session token. Reminder and print records are read from
 * server.store() by index, so their order of creation within a test matters.
 */
package com.welmelor.service;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.activity.OrderActivity;
import com.welmelor.service.activity.OrderChargebackActivity;
import com.welmelor.service.activity.OrderDeliveryActivity;
import com.welmelor.service.activity.OrderDetailActivity;
import com.welmelor.service.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community-order jobs J22-J29, one test a job, as the manager does them. */
public class CommunityOrderJobsTest extends CommunityOrderTestBase {

    @Test
    public void j22_browseOrdersByCategoryAndStatusTab() {
        // The default category's title is order_fresh, and its first status tab is the current
        // page.
        OrderActivity a = orders();
        assertEquals(string(R.string.order_fresh), label(a, R.id.tv_title_mid));
        // row() finds the consignee text under rv_order and climbs to the RecyclerView's direct
        // child, so later lookups search the whole item view.
        View row = row(page(a), "王芳");
        assertEquals("阳光花园3栋201", label(row, R.id.tv_order_address));
        // The total is string_googs_num_money filled with a goods count of "4" and an amount of
        // "49.2".
        assertEquals(string(R.string.string_googs_num_money, "4", "49.2"), label(row, R.id.tv_total));
        // label() returns "-" for a hidden view, so this row shows no store name.
        assertEquals("-", label(row, R.id.tv_order_store));
        assertEquals(asList("孙丽"), consignees(tab(a, R.string.delivered)));

        // category() opens the title popup, taps the name, advances the main looper one second and
        // waits for the server before page(a) is read again.
        category(a, R.string.order_group);
        assertEquals(string(R.string.order_group), label(a, R.id.tv_title_mid));
        View page = page(a);
        assertEquals(asList("赵敏"), consignees(page));
        // The toast count before the pull makes the next assertions prove that one pull shows
        // exactly one no_more_data toast, even though the finger keeps moving after the answer.
        int toasts = ShadowToast.shownToastCount();
        pullUp(page.findViewById(R.id.srl_order));
        assertEquals(string(R.string.no_more_data), toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(asList("赵敏"), consignees(page));

        assertEquals("13900000003", dial(row(page, "赵敏").findViewById(R.id.iv_phone)));
        row(page, "赵敏").performClick();
        OrderDetailActivity detail = startNext(OrderDetailActivity.class);
        // The detail screen gets operation 201, and TYPE_NAME carries the order as JSON text
        // containing its consignee.
        assertEquals(201, detail.getIntent().getIntExtra("operation", 0));
        assertTrue(detail.getIntent().getStringExtra("TYPE_NAME").contains("\"consignee\":\"赵敏\""));
    }

    @Test
    public void j23_completeAndDeliverFromTheList() {
        OrderActivity a = orders();
        View page = tab(a, R.string.delivered);
        // On a delivered row the right button asks to complete the order.
        row(page, "孙丽").findViewById(R.id.tv_right).performClick();
        assertEquals(string(R.string.are_your_sure_complete), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.operate_success), toast());
        // The page drops the row right away, and the server then lists the order under type "0",
        // status "3".
        assertEquals(asList(), consignees(page));
        assertTrue(serverRows("0", "3").contains("孙丽 鲜果铺"));

        category(a, R.string.order_circle);
        page = page(a);
        // In the order_circle category, the same right button asks to deliver instead.
        row(page, "王芳").findViewById(R.id.tv_right).performClick();
        assertEquals(string(R.string.are_your_sure_deliver), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.operate_success), toast());
        assertEquals(asList(), consignees(page));
        assertEquals(asList("王芳 鲜果铺", "陈晨 粮油批发部"), serverRows("11", "2"));
    }

    @Test
    public void j24_deliveryRemindersForOneOrderAndABatch() {
        OrderActivity a = orders();
        View page = page(a);
        // The left button of a single row opens the batch confirm with a count of 1.
        row(page, "王芳").findViewById(R.id.tv_left).performClick();
        assertEquals(string(R.string.string_order_batch, 1, string(R.string.batch_remind)), dialogText(R.id.tv_dialog_content));
        inDialog(R.id.tv_dialog_confirm);
        // The success toast is read from its own view as a TextView.
        assertEquals(string(R.string.ly_remind_success), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The first reminder record holds the id of the server's first order of type "0", status
        // "1".
        assertEquals(firstOrder("0", "1").get("id").getAsString(), server.store().reminders.get(0).get("orderId"));
        assertEquals(string(R.string.already_remind), label(row(page, "王芳"), R.id.tv_left));
        // Keeping this dialog lets the assertSame below prove that neither the repeated tap nor
        // the refused batches show a new confirm dialog.
        Dialog shown = dialog(R.id.tv_dialog_confirm);
        row(page, "王芳").findViewById(R.id.tv_left).performClick();

        // Entering remind mode shows each row's check mark.
        click(page, R.id.ll_order_remind);
        assertEquals(View.VISIBLE, row(page, "王芳").findViewById(R.id.iv_order_checked).getVisibility());
        // With nothing selected, the batch is refused with not_batch_order, and it is still
        // refused after select-all.
        click(page, R.id.ll_order_batch);
        assertEquals(string(R.string.not_batch_order), toast());
        click(page, R.id.iv_order_select_all);
        click(page, R.id.ll_order_batch);
        assertEquals(string(R.string.not_batch_order), toast());
        assertSame(shown, dialog(R.id.tv_dialog_confirm));
        // Cancelling leaves selection mode and hides the check marks again.
        click(page, R.id.tv_order_cancel);
        assertEquals(View.GONE, row(page, "王芳").findViewById(R.id.iv_order_checked).getVisibility());

        category(a, R.string.order_service);
        page = page(a);
        click(page, R.id.ll_order_remind);
        // Checking 李强 alone and confirming adds a second reminder, for the first order of type
        // "2", status "1"; afterwards the batch bar stays visible.
        row(page, "李强").findViewById(R.id.iv_order_checked).performClick();
        click(page, R.id.ll_order_batch);
        inDialog(R.id.tv_dialog_confirm);
        assertEquals(2, server.store().reminders.size());
        assertEquals(firstOrder("2", "1").get("id").getAsString(), server.store().reminders.get(1).get("orderId"));
        assertEquals(string(R.string.already_remind), label(row(page, "李强"), R.id.tv_left));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_batch_bottom).getVisibility());

        // A group-buy order, whose tabs have no batch bar, is reminded from its row too.
        category(a, R.string.order_circle);
        row(page(a), "王芳").findViewById(R.id.tv_left).performClick();
        inDialog(R.id.tv_dialog_confirm);
        assertEquals(3, server.store().reminders.size());
        assertEquals(firstOrder("11", "1").get("id").getAsString(), server.store().reminders.get(2).get("orderId"));
    }

    @Test
    public void j25_printOnACloudPrinter_chooseOrSetTheDefault() {
        OrderActivity a = orders();
        // In a tab that offers both, a row's printer icon prints, and after a cancelled batch print its remind reminds.
        View waiting = page(a);
        // The printer icon opens a confirm titled batch_print, and dismissing it prints nothing.
        row(waiting, "王芳").findViewById(R.id.iv_printer).performClick();
        assertEquals(string(R.string.batch_print), dialogText(R.id.tv_dialog_title));
        dialog(R.id.tv_dialog_title).dismiss();
        click(waiting, R.id.ll_order_print);
        click(waiting, R.id.tv_order_cancel);
        // After a print mode is cancelled, the row's left button asks to remind again rather than
        // to print.
        row(waiting, "王芳").findViewById(R.id.tv_left).performClick();
        assertEquals(string(R.string.batch_remind), dialogText(R.id.tv_dialog_title));
        dialog(R.id.tv_dialog_title).dismiss();
        View page = tab(a, R.string.delivered);
        click(page, R.id.ll_order_print);
        // The batch print also refuses an empty selection before select-all.
        click(page, R.id.ll_order_batch);
        assertEquals(string(R.string.not_batch_order), toast());
        click(page, R.id.iv_order_select_all);
        click(page, R.id.ll_order_batch);
        assertEquals(string(R.string.batch_print), dialogText(R.id.tv_dialog_title));
        inDialog(R.id.tv_dialog_confirm);
        // Confirming opens a printer picker in which the first printer is labelled def_printer and
        // the second offers set_default.
        View printers = dialog(R.id.rv_printer_dialog).findViewById(R.id.rv_printer_dialog);
        List<String> defaults = asList(string(R.string.def_printer), string(R.string.set_default));
        assertEquals(defaults, texts(printers, R.id.tv_item_printer_dialog_def));
        // Setting the second printer as default succeeds, and the two labels swap, which the
        // reversed list checks.
        rows(printers).get(1).findViewById(R.id.tv_item_printer_dialog_def).performClick();
        waitForServer();
        assertEquals(string(R.string.success), toast());
        Collections.reverse(defaults);
        assertEquals(defaults, texts(printers, R.id.tv_item_printer_dialog_def));
        inDialog(R.id.btn_printer_dialog);
        assertFalse(dialog(R.id.rv_printer_dialog).isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_batch_bottom).getVisibility());
        // Each job is written as "printSn status orderId": printer 918500002, status 2, with the
        // first order of type "0", status "2".
        String job = "918500002 2 " + firstOrder("0", "2").get("id").getAsString();
        assertEquals(asList(job), prints());

        // With the other printer deleted through call(), a single print still succeeds on
        // 918500002 and repeats the same job record.
        call("DELETE", "/api/tool/printer/918500001");
        row(page, "孙丽").findViewById(R.id.iv_printer).performClick();
        inDialog(R.id.tv_dialog_confirm);
        assertEquals(string(R.string.success), toast());
        assertEquals(asList(job, job), prints());
        // Once both printers are deleted, a print is refused with not_add_printer.
        call("DELETE", "/api/tool/printer/918500002");
        row(page, "孙丽").findViewById(R.id.iv_printer).performClick();
        inDialog(R.id.tv_dialog_confirm);
        assertEquals(string(R.string.not_add_printer), toast());
    }

    /**
     * Flattens the server's print records, in store order, into "printSn status orderId" strings,
     * so a list comparison checks their count, order and content at once.
     */
    private static List<String> prints() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : server.store().prints) out.add(p.get("printSn") + " " + p.get("status") + " " + p.get("orderId"));
        return out;
    }

    @Test
    public void j26_searchOrders_withTheHistoryChips() {
        OrderActivity a = orders();
        View panel = a.findViewById(R.id.ll_order_search);
        ViewGroup chips = a.findViewById(R.id.zf_order_search);
        EditText key = a.findViewById(R.id.et_order_search);
        // The title's right icon opens the search panel, which starts with no history chips.
        click(a, R.id.iv_title_right);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, chips.getChildCount());
        // A key of blanks starts no screen, and no next activity is queued.
        key.setText("  ");
        click(a, R.id.tv_order_search);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        key.setText("UB");
        click(a, R.id.tv_order_search);
        assertEquals(View.GONE, panel.getVisibility());
        SearchActivity search = startNext(SearchActivity.class);
        assertEquals("UB", label(search, R.id.et_search));
        View list = search.findViewById(R.id.rv_search);
        // The first page holds 10 results; two pulls bring the total to 28 (10 + 10 + 8), and a
        // third pull only toasts no_more_data.
        assertEquals(10, count(list));
        pullUp(search.findViewById(R.id.srl_search));
        pullUp(search.findViewById(R.id.srl_search));
        assertEquals(28, count(list));
        pullUp(search.findViewById(R.id.srl_search));
        assertEquals(string(R.string.no_more_data), toast());
        assertEquals(28, count(list));

        click(a, R.id.iv_title_right);
        key.setText("王芳");
        click(a, R.id.tv_order_search);
        search = startNext(SearchActivity.class);
        // Searching a consignee lists six rows, all of them 王芳.
        assertEquals(Collections.nCopies(6, "王芳"), texts(search.findViewById(R.id.rv_search), R.id.tv_order_consignee));
        // A search that finds nothing empties the list, which then scrolls safely.
        ((EditText) search.findViewById(R.id.et_search)).setText("查无此单");
        click(search, R.id.tv_title_search);
        assertEquals(string(R.string.no_more_data), toast());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.rv_search)).getChildCount());
        // Pulling up on the empty result list must not throw.
        pullUp(search.findViewById(R.id.srl_search));
        click(a, R.id.iv_title_right);
        // The chips show the history newest first, including the search made inside
        // SearchActivity.
        assertEquals(asList("查无此单", "王芳", "UB"), texts(chips));
        tap(chips, "UB");
        // Tapping a chip starts a search with that chip's text as the searchKey extra.
        assertEquals("UB", startNext(SearchActivity.class).getIntent().getStringExtra("searchKey"));
    }

    @Test
    public void j27_orderDetail_callCompleteAndDeliver() {
        OrderActivity a = orders();
        View page = tab(a, R.string.delivered);
        row(page, "孙丽").performClick();
        OrderDetailActivity d = startNext(OrderDetailActivity.class);
        assertEquals(string(R.string.delivered), label(d, R.id.tv_order_detail_status));
        assertEquals("孙丽 阳光花园8栋601", label(d, R.id.tv_order_detail_contact) + " " + label(d, R.id.tv_order_detail_address));
        // The phone field dials the consignee's number.
        assertEquals("13900000007", dial(d.findViewById(R.id.tv_order_detail_phone)));
        // On a delivered order, the bottom-left button asks to complete; confirming finishes the
        // detail screen and empties the list page behind it.
        click(d, R.id.tv_order_detail_bottom_left);
        assertEquals(string(R.string.are_your_sure_complete), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.operate_success), toast());
        assertTrue(d.isFinishing());
        assertTrue(serverRows("0", "3").contains("孙丽 鲜果铺"));
        assertEquals(asList(), consignees(page));

        category(a, R.string.order_circle);
        page = page(a);
        row(page, "王芳").performClick();
        d = startNext(OrderDetailActivity.class);
        // In order_circle, the same bottom-left button asks to deliver.
        click(d, R.id.tv_order_detail_bottom_left);
        assertEquals(string(R.string.are_your_sure_deliver), dialogText(R.id.tv_dialog_message));
        inDialog(R.id.tv_confirm);
        assertEquals(string(R.string.operate_success), toast());
        assertTrue(d.isFinishing());
        assertEquals(asList("王芳 鲜果铺", "陈晨 粮油批发部"), serverRows("11", "2"));
        assertEquals(asList(), consignees(page));
    }

    @Test
    public void j28_deliverTheSelectedStoresOfAnOrder() {
        OrderActivity a = orders();
        row(page(a), "王芳").performClick();
        OrderDetailActivity d = startNext(OrderDetailActivity.class);
        // For this order, the bottom-left button opens the store delivery screen instead of a
        // confirm.
        click(d, R.id.tv_order_detail_bottom_left);
        OrderDeliveryActivity delivery = startNext(OrderDeliveryActivity.class);
        View list = delivery.findViewById(R.id.rv_order_delivery);
        assertEquals(asList("鲜果铺", "粮油批发部"), texts(list, R.id.iv_order_store_name));
        // Delivering with no store checked keeps the screen open and leaves the server's order,
        // with both store names joined by 、, unchanged.
        click(delivery, R.id.tv_order_delivery);
        assertFalse(delivery.isFinishing());
        assertEquals(asList("王芳 鲜果铺、粮油批发部"), serverRows("0", "1"));
        // Delivering only the first store finishes both screens; the server then keeps 粮油批发部 under
        // status "1" and lists 鲜果铺 under status "2".
        rows(list).get(0).findViewById(R.id.iv_check).performClick();
        click(delivery, R.id.tv_order_delivery);
        assertEquals(string(R.string.operate_success), toast());
        assertTrue(delivery.isFinishing());
        assertTrue(d.isFinishing());
        assertEquals(asList("王芳 粮油批发部"), serverRows("0", "1"));
        assertTrue(serverRows("0", "2").contains("王芳 鲜果铺"));
    }

    @Test
    public void j29_chargeBackGoods_withQuantityAndReasonChecks() {
        OrderActivity a = orders();
        // The chargeback is reached from a finished order's detail through the bottom-right
        // button.
        row(tab(a, R.string.finished), "陈晨").performClick();
        OrderDetailActivity d = startNext(OrderDetailActivity.class);
        click(d, R.id.tv_order_detail_bottom_right);
        OrderChargebackActivity back = startNext(OrderChargebackActivity.class);
        View list = back.findViewById(R.id.rv_order_chargeback);
        assertEquals(asList("苹果", "西红柿"), texts(list, R.id.tv_goods_name));
        assertEquals(asList("x3", "x2"), texts(list, R.id.tv_goods_num));
        int toasts = ShadowToast.shownToastCount();
        // Submitting with no goods checked shows no toast at all, so the toast count stays the
        // same.
        click(back, R.id.tv_order_chargeback);
        assertEquals(toasts, ShadowToast.shownToastCount());
        rows(list).get(0).findViewById(R.id.iv_check).performClick();
        // The rounds run in order on the first goods row: an empty number, 4 against a stock of
        // x3, 3 with no reason, and finally 3 with a reason; only the last round succeeds and
        // closes the screens.
        String[] num = {"", "4", "3", "3"}, reason = {"", "", "", "坏果"};
        int[] said = {R.string.refund_num_must_be_greater_then_zreo, R.string.refund_num_must_be_not_greater_then_goods_num,
                R.string.refund_reason_is_not_null, R.string.success};
        for (int i = 0; i < said.length; i++) {
            ((EditText) rows(list).get(0).findViewById(R.id.et_order_num)).setText(num[i]);
            ((EditText) rows(list).get(0).findViewById(R.id.et_order_reason)).setText(reason[i]);
            click(back, R.id.tv_order_chargeback);
            assertEquals(string(said[i]), toast());
        }
        assertTrue(back.isFinishing());
        assertTrue(d.isFinishing());
        // After the chargeback, 陈晨 is listed under status "8" between 刘洋 and 李强, and only 王芳 stays
        // under status "3".
        assertEquals(asList("刘洋 鲜果铺", "陈晨 鲜果铺", "李强 鲜果铺"), serverRows("0", "8"));
        assertEquals(asList("王芳 粮油批发部"), serverRows("0", "3"));

        // Opening the screen directly with orderStatus "1" hides the reason field on each of the
        // three rows, so label() gives "-" for each.
        back = open(OrderChargebackActivity.class, new Intent()
                .putExtra("orderId", firstOrder("0", "1").get("id").getAsString()).putExtra("orderStatus", "1"));
        assertEquals(asList("-", "-", "-"), texts(back.findViewById(R.id.rv_order_chargeback), R.id.et_order_reason));
        // Check-all followed by submit succeeds with no reasons, and the order appears second
        // under status "8".
        click(back, R.id.iv_order_chargeback_check);
        click(back, R.id.tv_order_chargeback);
        assertTrue(back.isFinishing());
        assertEquals("刘洋 鲜果铺 王芳 鲜果铺、粮油批发部", String.join(" ", serverRows("0", "8").subList(0, 2)));
    }
}
