package com.welmelor.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.activity.CartActivity;
import com.welmelor.service.activity.GoodsDetailActivity;
import com.welmelor.service.activity.GoodsListActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.entity.GoodsOrderInfo;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.dialog;
import static com.welmelor.service.CommunityOrderTestBase.find;
import static com.welmelor.service.CommunityOrderTestBase.inDialog;
import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J16: the manager's cart, its selection and totals, counters, delete and checkout. */
@Config(qualifiers = "h2000dp")
public class CartJobsTest extends AppTestBase {

    @Test
    public void selectChangeDeleteAndCheckOut() {
        GoodsListActivity list = GoodsJobsTest.goodsList();
        click(list, R.id.iv_goods_shopping_cart);
        ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitForServer();
        CartActivity cart = screen.get();
        assertEquals(asList("[ ] 鲜果铺 ￥5.0", "[ ] 苹果 1斤 x2", "[ ] 粮油批发部 免配送费", "[ ] 大米 5kg x1",
                "[ ] 日用百货 ￥8.0", "    洗衣液 2kg -"), rows(cart));
        // "+" sends 3 and the cart reloads what the server holds.
        rowOf(cart, "苹果").findViewById(R.id.iv_cart_add).performClick();
        waitForServer();
        // Swiping a row shows "delete", which takes the line off the server's cart.
        SwipeMenuLayout rice = (SwipeMenuLayout) rowOf(cart, "大米");
        rice.smoothOpenRightMenu();
        tap(rice, string(R.string.delete));
        assertEquals(asList("[ ] 鲜果铺 ￥5.0", "[ ] 苹果 1斤 x3", "[ ] 日用百货 ￥8.0", "    洗衣液 2kg -"), rows(cart));
        // A store's header row has no delete.
        SwipeMenuLayout store = (SwipeMenuLayout) rowOf(cart, "鲜果铺");
        store.smoothOpenRightMenu();
        assertNull(find(store, string(R.string.delete)));
        // Select all ticks the sold-off line too, which adds neither money nor a delivery fee; the
        // order carries the whole cart, both stores.
        click(cart, R.id.iv_cart_select);
        assertEquals("￥19.5", total(cart));
        click(cart, R.id.tv_cart_pay);
        GoodsOrderInfo order = GoodsJobsTest.orderOpened();
        assertEquals("1 19.5 5.0 2", order.getNum() + " " + order.getOrderMoney() + " "
                + order.getDeliveryMoney() + " " + order.getCartList().size());
        // Back on the list, its counts follow the cart.
        screen.pause().stop().destroy();
        waitForServer();
        assertEquals("3", GoodsJobsTest.texts(list, R.id.rv_goods_right, R.id.tv_shopping_num).get(0));
    }

    @Test
    public void totalsFollowTheSelectionAndEditModeDeletesTheChecked() {
        signIn("manager", "123456", MainActivity.class);
        GoodsDetailActivity banana = GoodsJobsTest.detail(102);
        click(banana, R.id.iv_cart_add);
        click(banana, R.id.iv_cart_add);
        click(banana, R.id.tv_goods_add);
        GoodsDetailActivity rice = GoodsJobsTest.detail(104);
        tap(rice.findViewById(R.id.zf_detail), "10kg");
        click(rice, R.id.tv_goods_add);
        click(banana, R.id.iv_title_right);
        CartActivity cart = startNext(CartActivity.class);
        click(cart, R.id.iv_cart_select);
        assertEquals("￥117.6", total(cart));
        assertEquals(asList("[x] 鲜果铺 ￥5.0", "[x] 苹果 1斤 x2", "[x] 香蕉 1斤 x3", "[x] 粮油批发部 免配送费",
                "[x] 大米 5kg x1", "[x] 大米 10kg x1", "[x] 日用百货 ￥8.0", "    洗衣液 2kg -"), rows(cart));
        click(cart, R.id.iv_cart_select);
        assertEquals("￥0.0", total(cart));
        // With nothing checked, checkout does nothing.
        click(cart, R.id.tv_cart_pay);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // 4.2 x 3 is shown in cents; a store is checked once all its lines are.
        check(cart, "香蕉");
        assertEquals("￥12.6", total(cart));
        check(cart, "苹果");
        assertEquals("[x] 鲜果铺 ￥5.0 ￥25.6", rows(cart).get(0) + " " + total(cart));
        // Checkout takes the store's delivery fee once for its two lines.
        click(cart, R.id.tv_cart_pay);
        GoodsOrderInfo order = GoodsJobsTest.orderOpened();
        assertEquals("2 25.6 5.0", order.getNum() + " " + order.getOrderMoney() + " " + order.getDeliveryMoney());
        // A tick selects its own cart line, not the other spec of the same goods.
        check(cart, "鲜果铺");
        check(cart, "大米");
        assertEquals("[ ] 鲜果铺 ￥5.0 [x] 大米 5kg x1 [ ] 大米 10kg x1 ￥32.0", rows(cart).get(0) + " " + rows(cart).get(4)
                + " " + rows(cart).get(5) + " " + total(cart));
        // Edit mode counts the checked lines and turns checkout into delete; sold-off lines can be checked.
        click(cart, R.id.tv_title_right);
        check(cart, "洗衣液");
        assertEquals("完成 删除 已选1件", label(cart.getWindow().getDecorView(), R.id.tv_title_right) + " "
                + label(cart.getWindow().getDecorView(), R.id.tv_cart_pay) + " " + total(cart));
        click(cart, R.id.tv_cart_pay);
        assertEquals(asList("[ ] 鲜果铺 ￥5.0", "[ ] 苹果 1斤 x2", "[ ] 香蕉 1斤 x3", "[ ] 粮油批发部 免配送费",
                "[ ] 大米 10kg x1"), rows(cart));
    }

    @Test
    public void countersKeepToStockAndInvalidGoodsStayClosed() {
        GoodsListActivity list = GoodsJobsTest.goodsList();
        click(list, R.id.iv_goods_shopping_cart);
        CartActivity cart = startNext(CartActivity.class);
        rowOf(cart, "大米").findViewById(R.id.iv_cart_sub).performClick();
        assertEquals(string(R.string.can_not_sub_again), toast());
        // Typing the whole stock is taken; "+" past it is refused before any request.
        rowOf(cart, "苹果").findViewById(R.id.tv_cart_counter).performClick();
        ((EditText) dialog().findViewById(R.id.et_dialog_counter)).setText("200");
        inDialog(R.id.tv_dialog_confirm);
        rowOf(cart, "苹果").findViewById(R.id.iv_cart_add).performClick();
        assertEquals(string(R.string.stock_not_enough), toast());
        assertEquals("[ ] 苹果 1斤 x200", rows(cart).get(1));
        tapContent(cart, "洗衣液");
        assertEquals(string(R.string.goods_is_invalid), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapContent(cart, "大米");
        assertEquals("大米", label(startNext(GoodsDetailActivity.class).getWindow().getDecorView(), R.id.tv_detail_name));
    }

    /**
     * The cart's rows as the user reads them: "[x]" a checked box, "[ ]" an unchecked one, blanks
     * a hidden one; stores with their delivery fee, goods with spec and count ("-" when hidden).
     */
    static List<String> rows(Activity cart) {
        List<String> out = new ArrayList<>();
        for (View row : CommunityOrderTestBase.rows(cart.findViewById(R.id.rv_cart))) {
            boolean store = row.findViewById(R.id.tv_cart_store) != null;
            View box = row.findViewById(store ? R.id.iv_cart_store_checked : R.id.iv_cart_product_checked);
            out.add((box.isShown() ? box.isSelected() ? "[x] " : "[ ] " : "    ") + (store
                    ? label(row, R.id.tv_cart_store) + " " + label(row, R.id.tv_cart_service_charge)
                    : label(row, R.id.tv_cart_product_name) + " " + label(row, R.id.tv_cart_product_spec) + " "
                    + (row.findViewById(R.id.tv_cart_counter).isShown() ? "x" + label(row, R.id.tv_cart_counter) : "-")));
        }
        return out;
    }

    private static View rowOf(Activity cart, String name) {
        View row = CommunityOrderTestBase.find(cart.findViewById(R.id.rv_cart), name);
        while (!(row instanceof SwipeMenuLayout)) row = (View) row.getParent();
        return row;
    }

    /** Taps the check box of the store or goods row with this name. */
    private static void check(Activity cart, String name) {
        View row = rowOf(cart, name);
        View box = row.findViewById(R.id.iv_cart_store_checked);
        (box != null ? box : row.findViewById(R.id.iv_cart_product_checked)).performClick();
        waitForServer();
    }

    /** Taps a goods row itself, not one of its buttons. */
    private static void tapContent(Activity cart, String name) {
        ((ViewGroup) rowOf(cart, name).findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0).performClick();
        waitForServer();
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.tv_cart_num)).getText().toString();
    }
}
