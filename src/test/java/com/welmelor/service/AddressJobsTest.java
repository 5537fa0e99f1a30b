/*
 * Drives the manager's delivery-address screens through the app's own views against the server.
 * The test opens the list from the "mine" screen, adds an address through the form's checks, edits
 * it, makes it the default and deletes rows. Each step is checked by the toast it raises and by
 * the list read back as strings. Each startNext takes the activity that the preceding click
 * started, so the clicks and starts must stay in this order.
 */
package com.welmelor.service;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.activity.AddAddressActivity;
import com.welmelor.service.activity.AddressActivity;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.welmelor.service.CommunityOrderTestBase.label;
import static com.welmelor.service.CommunityOrderTestBase.rows;
import static com.welmelor.service.CommunityOrderTestBase.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: the manager's delivery addresses (picking one for an order is in PurchaseOrderJobsTest's J17). */
@Config(qualifiers = "h2000dp")
public class AddressJobsTest extends AppTestBase {

    @Test
    public void j19_listAddEditMakeDefaultAndDelete() {
        click(PurchaseOrderJobsTest.mine(), R.id.rl_mine_address);
        AddressActivity list = startNext(AddressActivity.class);
        assertEquals(asList("* 张经理 13800000001 阳光花园服务中心", "  张经理 13800000001 翠湖小区服务中心"), addresses(list));

        click(list, R.id.tv_create_address);
        AddAddressActivity add = startNext(AddAddressActivity.class);
        // Saving checks the required fields in order (name, then phone, then detail), so filling
        // one field at a time shows each field's own toast.
        save(add, R.string.please_input_delivery_people);
        type(add, R.id.et_address_name, "李店长");
        save(add, R.string.please_input_delivery_phone);
        type(add, R.id.et_address_phone, "13900000009");
        save(add, R.string.please_input_delivery_detail_address);
        type(add, R.id.et_address_detail, "城东中转站");
        save(add, R.string.success);
        assertTrue(add.isFinishing());
        // The new address comes back unstarred as the third row, and the same list screen shows it
        // without being started again.
        assertEquals("  李店长 13900000009 城东中转站", addresses(list).get(2));

        menu(list, 2, R.string.edit);
        AddAddressActivity edit = startNext(AddAddressActivity.class);
        assertEquals("李店长", ((TextView) edit.findViewById(R.id.et_address_name)).getText().toString());
        type(edit, R.id.et_address_detail, "城东中转站二楼");
        save(edit, R.string.success);
        assertTrue(edit.isFinishing());

        menu(list, 2, R.string.set_default);
        // The first tap makes row 2 the default; the second taps an already-default row, which
        // only raises the is_default_address toast.
        menu(list, 2, R.string.set_default);
        assertEquals(string(R.string.is_default_address), toast());
        menu(list, 0, R.string.delete);
        assertEquals(string(R.string.success), toast());
        // Deleting row 0, the old default, leaves 翠湖小区 first, and the star has moved to 李店长.
        assertEquals(asList("  张经理 13800000001 翠湖小区服务中心", "* 李店长 13900000009 城东中转站二楼"), addresses(list));
        // The server's count matches the list, so the delete reached the server and not just the
        // screen.
        assertEquals(2, CommunityOrderTestBase.call("GET", "/api/ubb/address").getAsJsonArray("data").size());
        // Deleting the last address empties the list, and the toast says there is nothing more.
        menu(list, 0, R.string.delete);
        // Two deletes at index 0 remove both remaining rows, since each leaves the next row at the
        // top.
        menu(list, 0, R.string.delete);
        assertEquals(string(R.string.no_more_data), toast());
        assertEquals(asList(), addresses(list));
    }

    /** The rows as the user reads them; "*" marks the default one, which shows in the theme colour. */
    private static List<String> addresses(AddressActivity list) {
        int theme = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.theme_color);
        List<String> out = new ArrayList<>();
        for (View row : rows(list.findViewById(R.id.rv_address))) {
            TextView name = row.findViewById(R.id.tv_address_name);
            // The star comes from the name's text colour matching the theme colour; nothing else
            // in the row marks the default.
            out.add((name.getCurrentTextColor() == theme ? "* " : "  ") + name.getText() + " "
                    + label(row, R.id.tv_address_phone) + " " + label(row, R.id.tv_address_detail));
        }
        return out;
    }

    /** Swipes a row open and taps one of its menu items. */
    private static void menu(AddressActivity list, int row, int item) {
        SwipeMenuLayout swiped = (SwipeMenuLayout) rows(list.findViewById(R.id.rv_address)).get(row);
        swiped.smoothOpenRightMenu();
        // The menu item is found by its shown text, so a resource id is turned into a string
        // first.
        tap(swiped, string(item));
    }

    private static void type(AddAddressActivity add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    private static void save(AddAddressActivity add, int toast) {
        click(add, R.id.tv_address_save);
        // toast() reads only the latest toast, so each save must raise its own toast for this
        // check to reflect that save.
        assertEquals(string(toast), toast());
    }
}
