package com.welmelor.service;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.MineActivity;
import com.welmelor.service.activity.PrinterAddActivity;
import com.welmelor.service.activity.PrinterManagerActivity;
import com.welmelor.service.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The manager's printers: the list, unbinding and adding one typed or from a scanned code. */
public class PrinterJobsTest extends AppTestBase {

    private static PrinterManagerActivity openPrinters() {
        MainActivity main = signIn("manager", "123456", MainActivity.class);
        click(main, R.id.iv_title_right);
        click(startNext(MineActivity.class), R.id.rl_mine_print);
        return startNext(PrinterManagerActivity.class);
    }

    private static List<String> remarks(PrinterManagerActivity printers) {
        return GoodsJobsTest.texts(printers, R.id.rv_printer, R.id.tv_printer_sn);
    }

    private static EditText field(PrinterAddActivity add, int id) {
        return add.findViewById(id);
    }

    /** J30: the printers by remark; unbinding one asks first, then the list comes back from the server without it. */
    @Test
    public void listsAndUnbindsPrinters() {
        PrinterManagerActivity printers = openPrinters();
        assertEquals(asList("前台打印机", "仓库打印机"), remarks(printers));

        unbind(printers, 1, "仓库打印机");
        assertEquals(asList("前台打印机"), remarks(printers));
        // Unbinding the last one empties the list, which shows its empty view instead.
        unbind(printers, 0, "前台打印机");
        List<View> rows = CommunityOrderTestBase.rows(printers.findViewById(R.id.rv_printer));
        assertEquals(1, rows.size());
        assertNotNull(CommunityOrderTestBase.find(rows.get(0), string(R.string.ly_no_printer)));
    }

    private static void unbind(PrinterManagerActivity printers, int row, String remark) {
        ((RecyclerView) printers.findViewById(R.id.rv_printer)).getChildAt(row).findViewById(R.id.tv_printer_unbind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.string_you_will_del_pring, remark),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitForServer();
        assertFalse(dialog.isShowing());
        assertEquals(string(R.string.success), toast());
    }

    /**
     * J31: a field of spaces and a serial the server already has keep the screen open with their toasts; a
     * scanned code that isn't "sn:key" gives error_code, a good one fills serial and key; the added printer
     * then shows in the list.
     */
    @Test
    public void addsPrinterTypedAndScanned() {
        PrinterManagerActivity printers = openPrinters();
        click(printers, R.id.btn_add_printer);
        PrinterAddActivity add = startNext(PrinterAddActivity.class);
        field(add, R.id.et_printer_sn).setText("918500001");
        field(add, R.id.et_printer_key).setText("k7a2c9");
        field(add, R.id.et_printer_remark).setText("  ");
        click(add, R.id.btn_printer_add);
        assertEquals(string(R.string.param_cannot_be_null), toast());
        field(add, R.id.et_printer_remark).setText("后厨打印机");
        click(add, R.id.btn_printer_add);
        assertEquals("打印机已添加", toast());
        assertFalse(add.isFinishing());

        CaptureActivity capture = startCapture(add, R.id.iv_printer_scan);
        assertEquals(2002, capture.getIntent().getIntExtra("SCAN_TYPE", 0));
        scan(BarcodeFormat.QR_CODE, "918500009", capture::isFinishing);
        assertEquals(string(R.string.error_code), toast());
        capture = startCapture(add, R.id.iv_printer_scan);
        scan(BarcodeFormat.QR_CODE, "918500009:abc123", capture::isFinishing);
        assertEquals("918500009", field(add, R.id.et_printer_sn).getText().toString());
        assertEquals("abc123", field(add, R.id.et_printer_key).getText().toString());

        click(add, R.id.btn_printer_add);
        assertEquals(string(R.string.success), toast());
        assertTrue(add.isFinishing());
        assertEquals(asList("前台打印机", "仓库打印机", "后厨打印机"), remarks(printers));
    }
}
