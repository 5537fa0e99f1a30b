/*
 * Collects a printer's serial number, key and remark and registers the printer with the server.
 * The serial number and key can also be filled by scanning a code: the scan screen is opened with
 * the printer scan type, and a MsgEvent with that action is handled in deviceEvent, which splits
 * the scanned text into the two fields. After a successful add it posts REFRESH_PRINTER on the
 * EventBus and closes.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Printer;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.PermissionHelper;
import com.welmelor.service.util.Utils;
import com.welmelor.service.zxing.CaptureActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PrinterAddActivity extends BaseActivity {
    private EditText et_printer_sn, et_printer_key, et_printer_remark;
    private ImageView iv_scan;
    private Button btn_printer_add;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_printer_add;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        et_printer_sn = findViewById(R.id.et_printer_sn);
        et_printer_key = findViewById(R.id.et_printer_key);
        et_printer_remark = findViewById(R.id.et_printer_remark);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(final View view) {
        if (R.id.iv_title_left == view.getId()) {
            finish();
        } else if (R.id.iv_printer_scan == view.getId()) {
            // The scanner opens only once camera permission is granted; it receives
            // SCAN_TYPE_PRINTER, the same constant deviceEvent matches on.
            PermissionHelper.requestCamera(mContext, () -> {
                Bundle bundle = new Bundle();
                bundle.putInt(KfConstants.SCAN_TYPE, MsgEvent.SCAN_TYPE_PRINTER);
                ActivityUtils.startActivity(bundle, CaptureActivity.class);
            });
        } else if (R.id.btn_printer_add == view.getId()) {
            checkAddPrinterData();
        }
    }

    private void checkAddPrinterData() {
        // Each field is trimmed, so input made only of spaces counts as empty below.
        String printSn = et_printer_sn.getText().toString().trim();
        String printKey = et_printer_key.getText().toString().trim();
        String printRemark = et_printer_remark.getText().toString().trim();

        // All three fields are required, the remark included; if any is empty the request is not
        // sent.
        if (ObjectUtils.isEmpty(printSn) || ObjectUtils.isEmpty(printKey) || ObjectUtils.isEmpty(printRemark)) {
            showToast(R.string.param_cannot_be_null);
            return;
        }

        Printer printer = new Printer();
        printer.setPrintSn(printSn);
        printer.setPrintKey(printKey);
        printer.setRemark(printRemark);

        addPrinter(printer);
    }

    private void addPrinter(final Printer printer) {
        KfApi.addPrinter(this, printer, new JsonCallback<ResultString>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);
                    // Posting REFRESH_PRINTER before finishing lets subscribers reload their
                    // printer list; on an error code the screen stays open with the server's
                    // message.
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.REFRESH_PRINTER));
                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                // Hides the progress dialog shown in onBefore, whether or not the add succeeded.
                hideProgressDialog();
            }
        });
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        Timber.d("deviceEvent: " + event.action);
        switch (event.action) {
            case MsgEvent.SCAN_TYPE_PRINTER:
                // 扫码结果格式为 "sn:key"
                String[] array = event.s1.split(":");
                // Exactly two parts are required: "ab:cd" gives serial "ab" and key "cd", while
                // "a:b:c" gives three parts and text with no colon gives one, both shown as an
                // error. Because split drops trailing empty strings, "ab:" also yields only one
                // part.
                if (array.length == 2) {
                    et_printer_sn.setText(array[0]);
                    et_printer_key.setText(array[1]);
                } else {
                    showToast(R.string.error_code);
                }
                break;
        }
    }
}
