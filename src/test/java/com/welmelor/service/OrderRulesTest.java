/*
 * Checks the order screens for each order type and status against the test server's seeded orders.
 * The CATEGORIES table drives the list test: for each category, the tab names in order and, per
 * tab, what the first row and the page's batch bar show, compared through text() and seen(). bar()
 * does the same for the detail screen's status and bottom bar, opening each seeded order by its
 * type and status. The remaining tests cover the day-bound set of reminded orders in SessionCache,
 * the server refusing actions on orders that changed behind the screen, and list views that are
 * reused for another item. R.string ids are imported whole so the table and calls can name labels
 * bare.
 */
package com.welmelor.service;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.OrderActivity;
import com.welmelor.service.activity.OrderChargebackActivity;
import com.welmelor.service.activity.OrderDeliveryActivity;
import com.welmelor.service.activity.OrderDetailActivity;
import com.welmelor.service.activity.SearchActivity;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.welmelor.service.R.string.*;
import static com.welmelor.service.util.Utils.isFreshServiceConfirm;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs, labels and actions per order type and status; the reminded set of the day; stale orders. */
public class OrderRulesTest extends CommunityOrderTestBase {

    /** Per category: its name, then per tab {tab, left, right, review, print icon, batch bar (0 none, 1 print, 3 both)} of the first row. */
    private static final int[][][] CATEGORIES = {
            {{order_fresh}, {confirmed, delivery_remind, discontinue, 0, 1, 3}, {delivered, 0, completed, 0, 1, 1},
                    {finished, 0, chargeback, 0, 1, 1}, {user_chargeback, 0, 0, 0, 0, 0},
                    {reviewing, 0, 0, audit_ing, 0, 0}, {discontinue_order, 0, 0, 0, 0, 0}, {waiting_pay, 0, 0, 0, 0, 0}},
            {{order_service}, {confirmed, delivery_remind, discontinue, 0, 1, 3}, {delivered, 0, completed, 0, 1, 1},
                    {finished, 0, chargeback, 0, 1, 1}, {user_chargeback, 0, 0, 0, 0, 0},
                    {reviewing, 0, 0, review_success, 0, 0}, {discontinue_order, 0, 0, 0, 0, 0}, {waiting_pay, 0, 0, 0, 0, 0}},
            {{order_group}, {wait_delivery, delivery_remind, chargeback, 0, 1, 3}, {delivered, 0, completed, 0, 1, 1},
                    {finished, 0, chargeback, 0, 1, 1}, {reviewing, 0, 0, refused, 0, 0},
                    {user_chargeback, 0, 0, 0, 0, 0}, {discontinue_order, 0, 0, 0, 0, 0}},
            {{order_circle}, {confirmed, delivery_remind, delivery, 0, 0, 0}, {delivered, 0, completed, 0, 0, 0},
                    {finished, 0, 0, 0, 0, 0}},
    };

    @Test
    public void categoriesTheirStatusTabsAndTheActionsOfARow() {
        OrderActivity a = orders();
        // c[0][0] is the category's name; the rows after it are its tabs, in the order the
        // indicator shows them.
        for (int[][] c : CATEGORIES) {
            category(a, c[0][0]);
            assertEquals(string(c[0][0]), label(a, R.id.tv_title_mid));
            List<String> tabs = new ArrayList<>();
            for (int i = 1; i < c.length; i++) tabs.add(string(c[i][0]));
            // Comparing the whole list checks both the set of tabs and their order.
            assertEquals(tabs, texts(category(a).findViewById(R.id.magic_indicator)));
            for (int i = 1; i < c.length; i++) {
                int[] t = c[i];
                // The tab name is the failure message, so a failing entry names its tab; fresh
                // "confirmed", for example, must read delivery_remind|discontinue|-|1|3.
                assertEquals(tabs.get(i - 1), text(t[1]) + "|" + text(t[2]) + "|" + text(t[3]) + "|" + t[4] + "|" + t[5],
                        seen(tab(a, t[0])));
            }
        }
        // The scan category has no status tabs, and one page of orders whose first row shows no
        // label, print icon or batch bar.
        category(a, order_scan);
        assertEquals(View.GONE, category(a).findViewById(R.id.magic_indicator).getVisibility());
        assertEquals(asList("赵敏", "刘洋"), consignees(page(a)));
        assertEquals("-|-|-|0|0", seen(page(a)));
    }

    private static String text(int id) {
        // 0 in the table stands for a label the row leaves empty, which the assertions compare as
        // "-".
        return id == 0 ? "-" : string(id);
    }

    /** The first row's left, right and review labels, its print icon and the page's batch bar. */
    private static String seen(View page) {
        View row = rows(page.findViewById(R.id.rv_order)).get(0);
        // 0 when the batch bar is hidden, 3 when the remind button is shown in it too, otherwise 1
        // for print only.
        int batch = page.findViewById(R.id.ll_order_batch_parent).getVisibility() != View.VISIBLE ? 0
                : page.findViewById(R.id.ll_order_remind).getVisibility() == View.VISIBLE ? 3 : 1;
        return label(row, R.id.tv_left) + "|" + label(row, R.id.tv_right) + "|" + label(row, R.id.tv_review)
                + "|" + (row.findViewById(R.id.iv_printer).getVisibility() == View.VISIBLE ? 1 : 0) + "|" + batch;
    }

    @Test
    public void detailStatusAndBottomBarPerTypeAndStatus() {
        signIn("manager", "123456", MainActivity.class);
        // Short names for the two confirm messages that the left button can ask.
        int complete = are_your_sure_complete, deliver = are_your_sure_deliver;
        // Fresh confirmed: the left button reads "delivery", opens the delivery screen without a
        // dialog, and the right button charges back the whole order.
        bar("0", "1", confirmed, delivery, 0, true);
        bar("2", "2", delivered, completed, complete, false);
        bar("0", "3", finished, 0, 0, false);
        bar("1", "6", wait_delivery, delivery, 0, false);
        bar("1", "2", delivered, completed, complete, false);
        bar("1", "0", grouping, 0, 0, false);
        bar("1", "3", finished, 0, 0, false);
        // Type "11" shows a left button but never a chargeback, so wholeOrder is null and the
        // right label must be empty.
        bar("11", "1", confirmed, delivery, deliver, null);
        bar("11", "2", delivered, completed, complete, null);
        bar("11", "3", finished, 0, 0, null);
        bar("0", "8", audit_ing, 0, 0, null);
        bar("2", "5", waiting_pay, 0, 0, null);
        bar("12", "3", finished, 0, 0, null);
    }

    /** Detail of the first order: left label (0 hidden), the dialog it asks (0 delivery screen), whole-order chargeback or none. */
    private static void bar(String type, String status, int name, int left, int leftOpens, Boolean wholeOrder) {
        // "type/status" starts every failure message, so a failing case names itself.
        String where = type + "/" + status;
        JsonObject order = firstOrder(type, status);
        OrderDetailActivity d = open(OrderDetailActivity.class,
                new Intent().putExtra("TYPE_NAME", order.toString()).putExtra("operation", 201));
        assertEquals(where, string(name), label(d, R.id.tv_order_detail_status));
        // The bottom bar is shown only if it has a left action or a chargeback.
        boolean bar = left != 0 || wholeOrder != null;
        assertEquals(where, bar, d.findViewById(R.id.ll_order_detail_bottom).getVisibility() == View.VISIBLE);
        if (!bar) return;
        assertEquals(where, text(left), label(d, R.id.tv_order_detail_bottom_left));
        assertEquals(where, wholeOrder == null ? "-" : string(one_chargeback), label(d, R.id.tv_order_detail_bottom_right));
        if (left != 0) {
            // The dialog in use before the click is kept, so one left over from an earlier case is
            // not taken for a new one.
            Dialog before = dialog();
            click(d, R.id.tv_order_detail_bottom_left);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(where, leftOpens == 0 ? OrderDeliveryActivity.class.getName() : string(leftOpens),
                    next != null ? next.getComponent().getClassName() : dialog() != before ? dialogText(R.id.tv_dialog_message) : "");
        }
        if (wholeOrder != null) {
            click(d, R.id.tv_order_detail_bottom_right);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(where, OrderChargebackActivity.class.getName(), next.getComponent().getClassName());
            // The chargeback screen gets the order's status in "orderStatus".
            assertEquals(where, status, next.getStringExtra("orderStatus"));
            // It gets this order's own id only for a whole-order chargeback; when wholeOrder is
            // false the id passed must differ.
            assertEquals(where, wholeOrder, order.get("id").getAsString().equals(next.getStringExtra("orderId")));
        }
    }

    @Test
    public void freshServiceConfirmIsOnlyAConfirmedFreshOrServiceOrderOfTheList() {
        // Only operation 201 with type "0" or "2" and status "1" counts; another operation, type
        // or status, or null, does not.
        assertTrue(isFreshServiceConfirm(201, "0", "1"));
        assertTrue(isFreshServiceConfirm(201, "2", "1"));
        assertFalse(isFreshServiceConfirm(202, "0", "1"));
        assertFalse(isFreshServiceConfirm(201, "1", "1"));
        assertFalse(isFreshServiceConfirm(201, "11", "1"));
        assertFalse(isFreshServiceConfirm(201, "0", "2"));
        assertFalse(isFreshServiceConfirm(201, null, null));
    }

    @Test
    public void batchRemindRecordKeepsTheKeysOfTheDayOnly() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        String fresh = key("0", "1"), service = key("2", "1");
        // The record is dated 48 hours back, so its keys belong to another day.
        SessionCache.get().setRemindBatchTime(System.currentTimeMillis() - 48 * 3600 * 1000L);
        // The record starts as fresh's key and "X"; after one remind it holds fresh's key alone,
        // so the old day's entries are dropped and the reminded key is stored with today's time.
        SessionCache.get().setRemindBatchString("[\"" + fresh + "\",\"X\"]");
        click(main, R.id.btn_order);
        OrderActivity a = startNext(OrderActivity.class);
        remind(page(a), "王芳");
        assertEquals(asList(fresh), asList(record()));
        assertTrue(Utils.isSameDay(SessionCache.get().getRemindBatchTime(), System.currentTimeMillis()));

        click(main, R.id.btn_order);
        a = startNext(OrderActivity.class);
        View page = page(a);
        // Reopened, the reminded row reads already_remind, since its key is in today's record.
        assertEquals(string(already_remind), label(row(page, "王芳"), R.id.tv_left));
        click(page, R.id.ll_order_remind);
        click(page, R.id.iv_order_select_all);
        click(page, R.id.ll_order_batch);
        // The batch remind over all selected rows answers not_batch_order.
        assertEquals(string(not_batch_order), toast());
        category(a, order_service);
        remind(page(a), "李强");
        // A HashSet, because the record's order is not checked.
        assertEquals(new HashSet<>(asList(fresh, service)), new HashSet<>(asList(record())));

        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("searchKey", "王芳"));
        // The search screen reads the same record, so the reminded order shows already_remind
        // there too.
        assertEquals(string(already_remind), label(rows(search.findViewById(R.id.rv_search)).get(0), R.id.tv_left));
        // The server holds two reminders, one per single remind; the refused batch added none.
        assertEquals(2, server.store().reminders.size());
    }

    private static String key(String type, String status) {
        JsonObject o = firstOrder(type, status);
        // The record's key is the order id followed directly by its deliveryTime.
        return o.get("id").getAsString() + o.get("deliveryTime").getAsString();
    }

    private static String[] record() {
        // The record is stored in SessionCache as a JSON array of strings.
        return new com.google.gson.Gson().fromJson(SessionCache.get().getRemindBatchString(), String[].class);
    }

    private static void remind(View page, String consignee) {
        assertEquals(string(delivery_remind), label(row(page, consignee), R.id.tv_left));
        // The row is found again by consignee rather than reusing the lookup from the assertion.
        row(page, consignee).findViewById(R.id.tv_left).performClick();
        inDialog(R.id.tv_dialog_confirm);
    }

    @Test
    public void staleOrdersMeetTheServersRefusalAndEmptyAnswers() {
        OrderActivity a = orders();
        View page = tab(a, delivered);
        JsonObject order = firstOrder("0", "2");
        String id = order.get("id").getAsString();
        // The order is completed on the server behind the screen, so the row on screen is now
        // stale.
        call("POST", "/api/order/ubb/completOrder/" + id);
        row(page, "孙丽").findViewById(R.id.tv_right).performClick();
        inDialog(R.id.tv_confirm);
        // The server's refusal text is shown as the toast, and the row stays in the list.
        assertEquals("订单当前状态不能完成", toast());
        assertEquals(asList("孙丽"), consignees(page));

        open(OrderDetailActivity.class, new Intent().putExtra("TYPE_NAME", order.toString()).putExtra("operation", 201));
        // The detail of the now completed order answers data_except.
        assertEquals(string(data_except), toast());
        OrderChargebackActivity back = open(OrderChargebackActivity.class,
                new Intent().putExtra("orderId", id).putExtra("orderStatus", "2").putExtra("orderTime", ""));
        assertEquals(string(no_order_chargeback), toast());
        // With nothing to charge back the screen closes itself.
        assertTrue(back.isFinishing());
    }

    /** A row's view reused for another order, line or store shows only that one's labels, actions, counts and goods. */
    @Test
    public void aReusedRowShowsItsOwnItemOnly() {
        OrderActivity a = orders();
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("searchKey", "李强"));
        View list = search.findViewById(R.id.rv_search);
        List<String> reviews = texts(list, R.id.tv_review);
        int review = 0;
        while ("-".equals(reviews.get(review))) review++;
        // That row's view is reused for the remindable row, whose review label must then be empty.
        assertEquals("-", label(reuse(list, review, texts(list, R.id.tv_left).indexOf(string(delivery_remind))), R.id.tv_review));

        search = open(SearchActivity.class, new Intent().putExtra("searchKey", "赵敏"));
        list = search.findViewById(R.id.rv_search);
        int acting = -1, plain = -1;
        // Among the results for "赵敏", rows whose right label reads chargeback are split into one
        // with a click listener and one without.
        for (int i = 0; i < count(list); i++) {
            View right = rows(list).get(i).findViewById(R.id.tv_right);
            if (string(chargeback).equals(label(rows(list).get(i), R.id.tv_right))) {
                if (right.hasOnClickListeners()) acting = i;
                else plain = i;
            }
        }
        rows(list).get(plain).performClick();
        // Clicking the plain row opens its own detail, whose TYPE_NAME is kept to compare with.
        String own = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("TYPE_NAME");
        tap(reuse(list, acting, plain), string(chargeback));
        // After its view is reused from the acting row, tapping chargeback must open the plain
        // row's detail, not run the acting row's action.
        assertEquals(own, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("TYPE_NAME"));

        row(tab(a, finished), "陈晨").performClick();
        click(startNext(OrderDetailActivity.class), R.id.tv_order_detail_bottom_right);
        View lines = startNext(OrderChargebackActivity.class).findViewById(R.id.rv_order_chargeback);
        ((EditText) rows(lines).get(0).findViewById(R.id.et_order_num)).setText("2");
        ((EditText) rows(lines).get(0).findViewById(R.id.et_order_reason)).setText("坏果");
        View line = reuse(lines, 0, 1);
        // The line that reuses that view shows neither the count nor the reason.
        assertEquals(" ", label(line, R.id.et_order_num) + " " + label(line, R.id.et_order_reason));

        // Two stores; the second has an empty commodity list.
        View stores = open(OrderDeliveryActivity.class, new Intent().putExtra("json", "[{orderId:1,storeName:'鲜果铺',"
                + "commodities:[{tradeName:'苹果',spec:'1斤',price:6.5,quantity:2}]},{orderId:2,storeName:'粮油批发部',commodities:[]}]"))
                .findViewById(R.id.rv_order_delivery);
        // Reusing the first store's view for the second leaves its goods list empty.
        assertEquals(0, ((ViewGroup) reuse(stores, 0, 1).findViewById(R.id.rv_item)).getChildCount());
    }
}
