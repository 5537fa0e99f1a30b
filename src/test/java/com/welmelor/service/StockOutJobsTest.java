package com.welmelor.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.welmelor.service.activity.SiteActivity;
import com.welmelor.service.activity.StockOutActivity;
import com.welmelor.service.activity.StockOutRecordActivity;
import com.welmelor.service.ui.StockOutDialog;
import com.welmelor.service.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The clerk's warehouse jobs: the site, the scanned stock-out and its records. A phone screen tall enough for
 * a few rows of the scan list below the camera's square.
 */
@Config(qualifiers = "w360dp-h740dp")
public class StockOutJobsTest extends AppTestBase {

    private static final String[] SITES = {"阳光花园站", "翠湖小区站", "城东中转站"};

    private static View row(Activity activity, int listId, int position) {
        return CommunityOrderTestBase.rows(activity.findViewById(listId)).get(position);
    }

    private static List<String> texts(Activity activity, int listId, int textId) {
        return GoodsJobsTest.texts(activity, listId, textId);
    }

    private static String item(Activity activity, int itemId) {
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.tv_left)).getText().toString();
    }

    /** Opens the site screen from the given item and taps the site at that row. */
    private static void chooseSite(StockOutActivity stock, int itemId, int position) {
        click(stock, itemId);
        SiteActivity site = startNext(SiteActivity.class);
        row(site, R.id.rv_site, position).performClick();
        assertTrue(site.isFinishing());
    }

    /** Turns the type picker opened from the given item to that index and confirms. */
    private static void chooseType(StockOutActivity stock, int itemId, int index) {
        click(stock, itemId);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.options1)).setValue(index);
        picker.findViewById(R.id.tv_pickerview_finish).performClick();
    }

    /** The clerk's scanner for the first site and the given type. */
    private static CaptureActivity openScanner(int type) {
        StockOutActivity stock = signIn("clerk", "654321", StockOutActivity.class);
        chooseSite(stock, R.id.item_scan_site, 0);
        chooseType(stock, R.id.item_scan_type, type);
        return startCapture(stock, R.id.btn_scan_stock_out);
    }

    /** Scans a code, enters the quantity in the dialog that opens and confirms; returns the goods name shown. */
    private static String scanGoods(BarcodeFormat format, String code, String quantity) {
        scan(format, code, () -> ShadowDialog.getLatestDialog() instanceof StockOutDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_num)).setText(quantity);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_dialog_goods_name)).getText().toString();
    }

    /** Today's stock-out records of the first site and the given type, as the server keeps them. */
    private static JsonArray recordsToday(String type) {
        return CommunityOrderTestBase.call("GET", "/api/order/sorting/app/stockOutDetail/1/10?stationId=201&outType="
                + type + "&outDate=" + LocalDate.now()).getAsJsonObject("data").getAsJsonArray("rows");
    }

    private static void assertRecord(JsonArray rows, int index, String code, String quantity) {
        JsonObject row = rows.get(index).getAsJsonObject();
        assertEquals(code, row.get("productCode").getAsString());
        assertEquals(quantity, row.get("outQuantity").getAsString());
    }

    /** J32: all sites, filtered by name; the tapped one becomes the scan site, and the site screen then marks it. */
    @Test
    public void choosesSiteWithFilter() {
        StockOutActivity stock = signIn("clerk", "654321", StockOutActivity.class);
        click(stock, R.id.item_scan_site);
        SiteActivity site = startNext(SiteActivity.class);
        assertTrue(site.getIntent().getBooleanExtra("isFromScan", false));
        assertNull(site.getIntent().getStringExtra("id"));
        assertEquals(asList(SITES), texts(site, R.id.rv_site, R.id.tv_site_name));
        ((EditText) site.findViewById(R.id.et_site_search)).setText("小区");
        assertEquals(asList(SITES[1]), texts(site, R.id.rv_site, R.id.tv_site_name));
        row(site, R.id.rv_site, 0).performClick();
        assertTrue(site.isFinishing());
        assertEquals(SITES[1], item(stock, R.id.item_scan_site));
        assertEquals(string(R.string.please_choice_site), item(stock, R.id.item_record_site));

        click(stock, R.id.item_scan_site);
        site = startNext(SiteActivity.class);
        assertEquals("202", site.getIntent().getStringExtra("id"));
        assertEquals(View.INVISIBLE, row(site, R.id.rv_site, 0).findViewById(R.id.tv_site_selected).getVisibility());
        assertEquals(View.VISIBLE, row(site, R.id.rv_site, 1).findViewById(R.id.tv_site_selected).getVisibility());
    }

    /**
     * J33: scanning asks for the site, then the type; the scanner finds the goods of a product barcode, takes
     * its quantity, lists it and stocks it out at the server.
     */
    @Test
    public void scansToStockOut() {
        StockOutActivity stock = signIn("clerk", "654321", StockOutActivity.class);
        click(stock, R.id.btn_scan_stock_out);
        assertEquals(string(R.string.please_choice_site), toast());
        chooseSite(stock, R.id.item_scan_site, 0);
        click(stock, R.id.btn_scan_stock_out);
        assertEquals(string(R.string.please_choice_stock_out_type), toast());
        chooseType(stock, R.id.item_scan_type, 1);
        assertEquals(string(R.string.stock_out_type_2), item(stock, R.id.item_scan_type));

        CaptureActivity capture = startCapture(stock, R.id.btn_scan_stock_out);
        Bundle extras = capture.getIntent().getExtras();
        assertEquals(2003, extras.getInt("SCAN_TYPE"));
        assertEquals("201", extras.getString("stockOutSiteId"));
        assertEquals("1", extras.getString("stockOutType"));
        assertEquals(SITES[0], ((TextView) capture.findViewById(R.id.tv_capture_name)).getText().toString());
        // An unknown code is told, and scanning goes on.
        scan(BarcodeFormat.EAN_13, "6901000000998", () -> "未找到该条码的商品".equals(toast()));
        assertEquals("香蕉 1斤", scanGoods(BarcodeFormat.EAN_13, "6901000000103", "3"));
        assertEquals(asList("香蕉 1斤"), texts(capture, R.id.rv_capture, R.id.tv_goods_name));
        assertEquals(asList("3"), texts(capture, R.id.rv_capture, R.id.tv_cart_counter));
        assertEquals(View.VISIBLE, capture.findViewById(R.id.ll_capture_bottom).getVisibility());

        click(capture, R.id.btn_capture_sotck_out);
        assertEquals(string(R.string.stock_out_success), toast());
        assertTrue(capture.isFinishing());
        JsonArray rows = recordsToday("1");
        assertEquals(2, rows.size());
        assertRecord(rows, 0, "6901000000103", "3");
    }

    /** J34: the records need a site, a type and a date, in turn; then they show that day's stock-outs of the site and type. */
    @Test
    public void showsStockOutRecords() {
        StockOutActivity stock = signIn("clerk", "654321", StockOutActivity.class);
        click(stock, R.id.btn_stock_out_record);
        assertEquals(string(R.string.please_choice_site), toast());
        chooseSite(stock, R.id.item_record_site, 0);
        click(stock, R.id.btn_stock_out_record);
        assertEquals(string(R.string.please_choice_stock_out_type), toast());
        chooseType(stock, R.id.item_record_type, 0);
        click(stock, R.id.btn_stock_out_record);
        assertEquals(string(R.string.please_choice_stock_out_time), toast());
        click(stock, R.id.item_record_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pickerview_finish).performClick();
        assertEquals(LocalDate.now().toString(), item(stock, R.id.item_record_time));

        click(stock, R.id.btn_stock_out_record);
        StockOutRecordActivity records = startNext(StockOutRecordActivity.class);
        assertEquals(SITES[0], ((TextView) records.findViewById(R.id.tv_title_mid)).getText().toString());
        assertEquals(asList("苹果"), texts(records, R.id.rv_record, R.id.tv_record_name));
        assertEquals(asList("6901000000101"), texts(records, R.id.rv_record, R.id.tv_record_code));
        assertEquals(asList("x5"), texts(records, R.id.rv_record, R.id.tv_record_num));
    }

    /**
     * The scan list merges by spec: a repeat scan replaces the quantity (an empty one counts as 1), another spec
     * is appended, "−" to 0 drops the row, an unknown code only gives the server's message; the stock-out sends
     * what is listed.
     */
    @Test
    public void scanListMergesBySpec() {
        CaptureActivity capture = openScanner(0);
        String apple = "苹果 1斤", rice = "大米 5kg";
        assertEquals(apple, scanGoods(BarcodeFormat.CODE_128, "6901000000101", ""));
        assertEquals(rice, scanGoods(BarcodeFormat.CODE_128, "6901000000105", "2"));
        assertEquals(asList(apple, rice), texts(capture, R.id.rv_capture, R.id.tv_goods_name));
        assertEquals(asList("1", "2"), texts(capture, R.id.rv_capture, R.id.tv_cart_counter));
        assertEquals(apple, scanGoods(BarcodeFormat.CODE_128, "6901000000101", "7"));
        assertEquals(asList(apple, rice), texts(capture, R.id.rv_capture, R.id.tv_goods_name));
        assertEquals(asList("7", "2"), texts(capture, R.id.rv_capture, R.id.tv_cart_counter));

        row(capture, R.id.rv_capture, 1).findViewById(R.id.iv_cart_sub).performClick();
        assertEquals(asList("7", "1"), texts(capture, R.id.rv_capture, R.id.tv_cart_counter));
        row(capture, R.id.rv_capture, 1).findViewById(R.id.iv_cart_sub).performClick();
        assertEquals(asList(apple), texts(capture, R.id.rv_capture, R.id.tv_goods_name));

        scan(BarcodeFormat.CODE_128, "6901000000999", () -> "未找到该条码的商品".equals(toast()));
        assertEquals(asList(apple), texts(capture, R.id.rv_capture, R.id.tv_goods_name));
        click(capture, R.id.btn_capture_sotck_out);
        JsonArray rows = recordsToday("0");
        assertEquals(2, rows.size());
        assertRecord(rows, 0, "6901000000101", "7");
    }
}
