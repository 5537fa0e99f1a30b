/*
 * Checks the rules under the goods screens: the Utils price and stock helpers, the "+" and "-"
 * counters of list rows bound straight from JSON, and the detail screen's counter with its
 * typed-count dialog. The list test binds CategoryRightAdapter rows by hand, registers this test
 * object on the default EventBus so that onEvent records every MsgEvent the counters post into
 * posted, and unregisters in finally so no later test feeds the list. The detail test opens real
 * products through GoodsJobsTest.detail and drives the counter both by buttons and through the
 * dialog's field.
 */
package com.welmelor.service;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.welmelor.service.activity.GoodsDetailActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.adapter.CategoryRightAdapter;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.dialog;
import static com.welmelor.service.CommunityOrderTestBase.inDialog;
import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the goods jobs: prices and stock, and the limits of the list and detail counters. */
public class GoodsRulesTest extends AppTestBase {

    /**
     * Filled only while this object is registered, in listCountersKeepToStockAndTheCartLimit, in
     * the order the events arrive.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(MsgEvent event) {
        // For example "802 3 13 999": the event's action, then id 3, spec 13 and the new count 999
        // of the row that posted it.
        posted.add(event.action + " " + event.i1 + " " + event.i2 + " " + event.i3);
    }

    @Test
    public void pricesAndStock() {
        // getPrice takes a number or a string and only prefixes "￥": 6.5 stays "6.5", "12" gets no
        // decimals, and null prints "null".
        assertEquals(asList("￥6.5", "￥12", "￥null"), asList(Utils.getPrice(6.5), Utils.getPrice("12"), Utils.getPrice(null)));
        // Only a count below 1 is out of stock; a missing one is not.
        assertEquals(asList(true, true, false, false),
                asList(Utils.isStockNull(0), Utils.isStockNull(-3), Utils.isStockNull(1), Utils.isStockNull(null)));
    }

    @Test
    public void listCountersKeepToStockAndTheCartLimit() {
        // Signed in, so that list screens left by earlier tests can send the posted counts harmlessly.
        signIn("manager", "123456", MainActivity.class);
        // Four rows, one per limit: a cart count equal to the stock (5 of 5), a count of 999, a
        // count of 998, and zero stock.
        List<GoodsInfo> goods = JsonConvert.fromJson("[{id:1,specId:11,stock:5,shoppingCartQuantity:5},"
                + "{id:2,specId:12,stock:5000,shoppingCartQuantity:999},{id:3,specId:13,stock:5000,shoppingCartQuantity:998},"
                + "{id:4,specId:14,stock:0,shoppingCartQuantity:0}]", new TypeToken<List<GoodsInfo>>() {}.getType());
        CategoryRightAdapter adapter = new CategoryRightAdapter(goods);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            // Each holder gets its own parent, and is bound to its position so row i shows
            // goods[i].
            BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        EventBus.getDefault().register(this);
        try {
            List<String> toasts = new ArrayList<>();
            for (View row : rows) {
                // The toast shadow is reset before each click, so a row that shows no toast reads
                // null rather than the previous row's toast.
                ShadowToast.reset();
                row.findViewById(R.id.iv_shopping_add).performClick();
                toasts.add(toast());
            }
            // Refused at the stock, at 999, and out of stock; 998 + 1 goes through.
            assertEquals(asList(string(R.string.stock_not_enough), string(R.string.beyond_maximum_quantity),
                    null, string(R.string.stock_null)), toasts);
            // The "-" post carries 997 while the "+" post carried 999: both are worked from the
            // bound count 998, as 998 + 1 and 998 - 1.
            rows.get(2).findViewById(R.id.iv_shopping_sub).performClick();
            // "+" and "-" post the new count for the list screen to send.
            assertEquals(asList("802 3 13 999", "801 3 13 997"), posted);
            // A row with no count in the cart hides its "-".
            assertEquals(View.GONE, rows.get(3).findViewById(R.id.iv_shopping_sub).getVisibility());
        } finally {
            EventBus.getDefault().unregister(this);
            // Waits so that any request sent for the posted counts finishes within this test.
            waitForServer();
        }
    }

    @Test
    public void detailCountersKeepBetweenOneAndTheStock() {
        signIn("manager", "123456", MainActivity.class);
        GoodsDetailActivity tomato = GoodsJobsTest.detail(103);
        // Product 103 is out of stock, as the stock_null toasts below show, and its banner shows
        // the foreground view.
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.iv_banner_foreground).getVisibility());
        click(tomato, R.id.tv_goods_add);
        assertEquals(string(R.string.stock_null), toast());
        click(tomato, R.id.tv_goods_buy);
        assertEquals(string(R.string.stock_null), toast());
        // Buy-now was refused, so no screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Out of stock, a typed count stays at 1.
        click(tomato, R.id.tv_cart_counter);
        EditText typed = dialog().findViewById(R.id.et_dialog_counter);
        // The field corrects itself as the text changes: with no stock, "3" becomes "1" at once,
        // before any confirm.
        typed.setText("3");
        assertEquals("1", typed.getText().toString());
        dialog().dismiss();

        GoodsDetailActivity apple = GoodsJobsTest.detail(101);
        View page = apple.getWindow().getDecorView();
        // The "10斤" spec has a stock of 20.
        tap(page.findViewById(R.id.zf_detail), "10斤");
        click(apple, R.id.iv_cart_sub);
        // "-" at a count of 1 is refused with a toast.
        assertEquals(string(R.string.can_not_sub_again), toast());
        // The typed count: empty is refused, above the stock is brought down to it, below 1 up to 1.
        click(apple, R.id.tv_cart_counter);
        typed = dialog().findViewById(R.id.et_dialog_counter);
        typed.setText("");
        inDialog(R.id.tv_dialog_confirm);
        assertEquals(string(R.string.please_input_stock_out_num), toast());
        typed.setText("0");
        assertEquals("1", typed.getText().toString());
        typed.setText("25");
        // "25" is above the stock of 20, so the field rewrites it to 20 and warns.
        assertEquals("20 " + string(R.string.can_not_beyond_max_stock), typed.getText() + " " + toast());
        inDialog(R.id.tv_dialog_confirm);
        click(apple, R.id.iv_cart_add);
        // At 20, the stock, "+" is refused and the counter stays at 20.
        assertEquals("20 " + string(R.string.stock_not_enough), label(page, R.id.tv_cart_counter) + " " + toast());
        // "+" goes on from a typed count; a spec with less stock brings the count down to it.
        tap(page.findViewById(R.id.zf_detail), "1斤");
        click(apple, R.id.tv_cart_counter);
        ((EditText) dialog(R.id.et_dialog_counter).findViewById(R.id.et_dialog_counter)).setText("30");
        inDialog(R.id.iv_cart_add);
        inDialog(R.id.tv_dialog_confirm);
        assertEquals("31", label(page, R.id.tv_cart_counter));
        tap(page.findViewById(R.id.zf_detail), "10斤");
        // Going back to "10斤" cuts the count of 31 down to that spec's stock of 20.
        assertEquals("20", label(page, R.id.tv_cart_counter));
        click(apple, R.id.tv_goods_add);
        assertEquals(string(R.string.add_shopping_cart_success), toast());
    }
}
