/*
 * Robolectric tests that drive the goods screens against the test server: the catalogue list with
 * its category column, chip panel and paging, the per-row counters, the search screen with its
 * history, the detail screen's spec and quantity choice, and buy-now. Each test signs in, acts on
 * views through the shared helpers, and reads the outcome back as lists of row or chip texts, so
 * an assertion compares whole lists in screen order. The static helpers detail, orderOpened and
 * both texts methods are used by other test classes as well, so their behaviour is shared. detail
 * and tapRow wait for the server before returning, so callers can read the screen at once.
 */
package com.welmelor.service;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.activity.CartActivity;
import com.welmelor.service.activity.GoodsDetailActivity;
import com.welmelor.service.activity.GoodsListActivity;
import com.welmelor.service.activity.GoodsOrderActivity;
import com.welmelor.service.activity.GoodsSearchActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.entity.CartStore;
import com.welmelor.service.entity.GoodsOrderInfo;
import com.welmelor.service.http.okhttp.convert.JsonConvert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.pullDown;
import static com.welmelor.service.CommunityOrderTestBase.pullUp;
import static com.welmelor.service.CommunityOrderTestBase.rows;
import static com.welmelor.service.CommunityOrderTestBase.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J15: the manager browses, searches and opens goods, adds them to the cart or buys one now. */
@Config(qualifiers = "h2000dp")
public class GoodsJobsTest extends AppTestBase {

    @Test
    public void browseByCategoryAndChipWithLoadMore() {
        GoodsListActivity list = goodsList();
        // The first category opens on its "all" chip, which holds its whole category.
        assertEquals(asList("苹果", "香蕉", "西红柿"), texts(list, R.id.rv_goods_right, R.id.tv_goods_name));
        assertEquals(asList("￥6.5", "￥4.2", "￥3.8"), texts(list, R.id.rv_goods_right, R.id.tv_goods_price));
        ViewGroup chips = list.findViewById(R.id.zf_goods);
        // ll_goods_all toggles the chip panel: this first click shows it, and the second click
        // further down hides it again.
        click(list, R.id.ll_goods_all);
        assertEquals(asList("全部", "水果", "蔬菜"), texts(chips));
        // tap finds the chip by its text; choosing "蔬菜" narrows the right list to the one product
        // of that sub-category.
        tap(chips, "蔬菜");
        assertEquals(asList("西红柿"), texts(list, R.id.rv_goods_right, R.id.tv_goods_name));
        // Choosing another category in the left column replaces the chips with that category's own
        // and goes back to its first, "全部", chip.
        tap(list.findViewById(R.id.rv_goods_left), "粮油");
        assertEquals(asList("全部", "米面", "食用油"), texts(chips));
        assertEquals(asList("大米", "挂面", "花生油"), texts(list, R.id.rv_goods_right, R.id.tv_goods_name));
        // Page 2 is empty: the rows stay and the user is told.
        pullUp(list.findViewById(R.id.srl_goods));
        // The toast is the only sign that page 2 came back empty, which is why the rows are
        // checked again just after.
        assertEquals(string(R.string.no_more_data), toast());
        assertEquals(asList("大米", "挂面", "花生油"), texts(list, R.id.rv_goods_right, R.id.tv_goods_name));
        // A refresh that fails offline keeps the rows and the pages loaded, so the next pull-up adds none twice.
        offline(() -> pullDown(list.findViewById(R.id.srl_goods)));
        pullUp(list.findViewById(R.id.srl_goods));
        assertEquals(asList("大米", "挂面", "花生油"), texts(list, R.id.rv_goods_right, R.id.tv_goods_name));
        // Second click on the same button, so the panel that was shown is now GONE.
        click(list, R.id.ll_goods_all);
        assertEquals(View.GONE, chips.getVisibility());
        // Index 2 is "花生油", the third row asserted above, so the detail check proves the row
        // passes its own product on.
        rows(list.findViewById(R.id.rv_goods_right)).get(2).performClick();
        assertEquals("花生油", label(startNext(GoodsDetailActivity.class).getWindow().getDecorView(), R.id.tv_detail_name));
    }

    @Test
    public void quickAddAndSubtractFromTheList() {
        GoodsListActivity list = goodsList();
        // Each tap sends the new count; the reloaded list shows what the server holds ("-": none).
        tapRow(list, 0, R.id.iv_shopping_add);
        tapRow(list, 1, R.id.iv_shopping_add);
        assertEquals(asList("3", "1", "-"), counts(list));
        tapRow(list, 0, R.id.iv_shopping_sub);
        tapRow(list, 1, R.id.iv_shopping_sub);
        assertEquals(asList("2", "-", "-"), counts(list));
        // The third row's "+" is refused with stock_null, so nothing is sent and its count stays
        // "-".
        tapRow(list, 2, R.id.iv_shopping_add);
        assertEquals(string(R.string.stock_null), toast());
        assertEquals(asList("2", "-", "-"), counts(list));
    }

    @Test
    public void searchGoodsWithHistoryChips() {
        GoodsListActivity list = goodsList();
        click(list, R.id.tv_title_mid);
        GoodsSearchActivity search = startNext(GoodsSearchActivity.class);
        View history = search.findViewById(R.id.ll_search_history);
        // A key of spaces only is dropped without a toast, and the grid stays empty.
        search(search, "  ");
        assertNull(toast());
        assertEquals(0, rows(search.findViewById(R.id.rv_search)).size());
        // Both keys go into the history; only the result of the last one, "油", is shown.
        search(search, "苹");
        search(search, "油");
        assertEquals(asList("花生油"), texts(search, R.id.rv_search, R.id.tv_goods_name));
        assertEquals(View.GONE, history.getVisibility());
        // Touching the field shows the history, newest first; a chip searches again.
        EditText field = search.findViewById(R.id.et_search);
        // A down and an up event at (1,1), 10 ms apart, make a tap on the field itself.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, history.getVisibility());
        // "油" was searched after "苹", so it comes first in the history chips.
        assertEquals(asList("油", "苹"), texts(search.findViewById(R.id.zf_goods_search)));
        tap(history, "苹");
        assertEquals(asList("苹果"), texts(search, R.id.rv_search, R.id.tv_goods_name));
        // With one result on page 1, pulling up asks for page 2, which is empty.
        pullUp(search.findViewById(R.id.srl_search));
        assertEquals(string(R.string.no_more_data), toast());
        rows(search.findViewById(R.id.rv_search)).get(0).performClick();
        assertEquals("苹果", label(startNext(GoodsDetailActivity.class).getWindow().getDecorView(), R.id.tv_detail_name));
        // A search that finds nothing leaves the grid empty.
        search(search, "榴莲");
        // Reads the grid's child count directly: no rows are laid out for an empty result.
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.rv_search)).getChildCount());
    }

    @Test
    public void detailChoosesSpecAndQuantityAndAddsToTheCart() {
        GoodsListActivity list = goodsList();
        rows(list.findViewById(R.id.rv_goods_right)).get(0).performClick();
        GoodsDetailActivity detail = startNext(GoodsDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        // The four labels are joined with spaces so one assertion covers name, description and
        // both delivery times.
        assertEquals("苹果 当季红富士 次日配送 每天20:00", label(page, R.id.tv_detail_name) + " "
                + label(page, R.id.tv_detail_desc) + " " + label(page, R.id.tv_detail_time_service)
                + " " + label(page, R.id.tv_detail_time_stop));
        ViewGroup specs = detail.findViewById(R.id.zf_detail);
        assertEquals(asList("1斤", "10斤"), texts(specs));
        // The first spec, "1斤", is chosen on opening, and the price line shows its price, stock
        // and sales.
        assertEquals("￥6.5  库存200 销量35", label(page, R.id.tv_detail_price));
        tap(specs, "10斤");
        // Choosing "10斤" switches the line to that spec's own price 58.0, stock 20 and sales 4.
        assertEquals("￥58.0  库存20 销量4", label(page, R.id.tv_detail_price));
        // "+" raises the counter from its start of 1 to 2.
        click(detail, R.id.iv_cart_add);
        assertEquals("2", label(page, R.id.tv_cart_counter));
        click(detail, R.id.tv_goods_add);
        assertEquals(string(R.string.add_shopping_cart_success), toast());
        click(detail, R.id.iv_title_right);
        // The cart must hold the "10斤" line with quantity 2, so the chosen spec and counter, not
        // the defaults, were sent.
        assertTrue(CartJobsTest.rows(startNext(CartActivity.class)).contains("[ ] 苹果 10斤 x2"));
    }

    @Test
    public void buyNowOpensTheOrderWithThatOneProduct() {
        signIn("manager", "123456", MainActivity.class);
        // Product 102 is "香蕉", listed at 4.2 on the catalogue.
        GoodsDetailActivity detail = detail(102);
        click(detail, R.id.iv_cart_add);
        click(detail, R.id.iv_cart_add);
        // Two "+" from the starting 1 give 3, the number asserted below.
        click(detail, R.id.tv_goods_buy);
        GoodsOrderInfo order = orderOpened();
        // 4.2 x 3 is 12.600000000000001 in doubles; the order carries it in cents.
        assertEquals("3 12.6 5.0", order.getNum() + " " + order.getOrderMoney() + " " + order.getDeliveryMoney());
        assertEquals(1, order.getCartList().size());
        CartStore store = order.getCartList().get(0);
        assertEquals(1, store.getProducts().size());
        CartProduct product = store.getProducts().get(0);
        // One store holding one checked line: product 102, spec 303, quantity 3, all fields joined
        // so a single assertion shows every mismatch.
        assertEquals("1 鲜果铺 true 102 303 香蕉 3 true", store.getStoreId() + " " + store.getStoreName() + " " + store.isChecked() + " "
                + product.getProductId() + " " + product.getSpecId() + " " + product.getProductName() + " "
                + product.getQuantity() + " " + product.isChecked());
    }

    /** Signs in as manager and opens the catalogue from the dashboard. */
    static GoodsListActivity goodsList() {
        // From the dashboard, btn_offline is the way into the goods list for these tests.
        click(signIn("manager", "123456", MainActivity.class), R.id.btn_offline);
        return startNext(GoodsListActivity.class);
    }

    /** Opens a product's detail screen as the list, search and cart do. */
    static GoodsDetailActivity detail(int id) {
        // The product id goes in the "id" extra as an int, the same key the list, search and cart
        // use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
        // setup() takes the activity through create, start and resume, so its load request is
        // already sent when waitForServer runs.
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        waitForServer();
        return detail;
    }

    /** The order that the app opened the confirmation screen with. */
    static GoodsOrderInfo orderOpened() {
        // getNextStartedActivity hands back the next started intent and removes it; if nothing was
        // started it returns null and the test fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The order is passed as JSON in the "orderUbb" extra and is parsed back with the app's
        // own JsonConvert.
        return JsonConvert.fromJson(intent.getStringExtra("orderUbb"), GoodsOrderInfo.class);
    }

    /** The texts of the views with this id in a list's rows. */
    static List<String> texts(android.app.Activity activity, int listId, int textId) {
        List<String> out = new ArrayList<>();
        // One entry per row, in row order, so callers can compare with asList directly.
        for (View row : rows(activity.findViewById(listId))) out.add(label(row, textId));
        return out;
    }

    /** The texts of a chip panel's chips. */
    static List<String> texts(ViewGroup chips) {
        List<String> out = new ArrayList<>();
        // Every child of the panel is cast to TextView; a child of any other type would throw
        // ClassCastException.
        for (int i = 0; i < chips.getChildCount(); i++) out.add(((TextView) chips.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Types the key, then presses the title-bar search button, as a user would.
     */
    private static void search(GoodsSearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        click(search, R.id.tv_title_search);
    }

    /**
     * Waits after the click so that the reloaded list is in place before counts are read.
     */
    private static void tapRow(GoodsListActivity list, int row, int id) {
        rows(list.findViewById(R.id.rv_goods_right)).get(row).findViewById(id).performClick();
        waitForServer();
    }

    /**
     * tv_shopping_num holds each row's cart count, "-" when there is none.
     */
    private static List<String> counts(GoodsListActivity list) {
        return texts(list, R.id.rv_goods_right, R.id.tv_shopping_num);
    }
}
