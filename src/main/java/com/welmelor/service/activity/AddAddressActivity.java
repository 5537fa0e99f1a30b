/*
 * Screen for entering a delivery address, used both to create a new one and to edit an existing
 * one. When the starting bundle holds an address as JSON, initBundle parses it, initData fills the
 * three fields from it, and saving sends a modify request. Otherwise saving builds a new
 * non-default address and sends an add request. On a successful result either path posts a refresh
 * event so the address list can reload, shows a success toast and closes the screen. A failed
 * result shows the server's message and leaves the screen open.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Address;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.Utils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加收货地址
 */
public class AddAddressActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_phone;
    private EditText et_detail;
    /**
     * Null in create mode; in edit mode, the address parsed from the bundle, which saveAddress
     * changes in place.
     */
    private Address address;

    @Override
    protected void initBundle(Bundle bundle) {
        String args = bundle.getString(KfConstants.ADDRESS);
        // An absent or empty string leaves address null, which is what puts the screen in create
        // mode.
        if (!TextUtils.isEmpty(args)) {
            address = JsonConvert.fromJson(args, Address.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void initView() {
        et_name = findViewById(R.id.et_address_name);
        et_phone = findViewById(R.id.et_address_phone);
        et_detail = findViewById(R.id.et_address_detail);
    }

    @Override
    protected void initData() {
        // Only in edit mode are the fields prefilled; in create mode they start empty.
        if (address != null) {
            et_name.setText(address.getConsignee());
            et_phone.setText(address.getMobile());
            et_detail.setText(address.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_address_save:
                saveAddress();
                break;
        }
    }

    private void saveAddress() {
        // All three values are trimmed, so a field holding only spaces counts as empty and is
        // rejected below.
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String detail = et_detail.getText().toString().trim();
        // The checks run in field order and return at the first empty field, so at most one toast
        // is shown per tap.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_input_delivery_people);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.please_input_delivery_phone);
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            showToast(R.string.please_input_delivery_detail_address);
            return;
        }
        if (address == null) {
            address = new Address();
            // A new address is always created as non-default; the default flag is changed only
            // from the list's swipe menu.
            address.setIsDefault(0);
            address.setConsignee(name);
            address.setMobile(phone);
            address.setAddress(detail);
            addAddress(address);
        } else {
            // Editing keeps the original object, so fields not on this form, such as the default
            // flag, are sent back as they were.
            address.setConsignee(name);
            address.setMobile(phone);
            address.setAddress(detail);
            modifyAddress(address);
        }

    }

    private void addAddress(Address address) {
        KfApi.addAddress(this, address, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // Success is decided by Utils.isState on the result code; only then is the list
                // told to refresh and the screen closed.
                if (Utils.isState(resultString.getResultCode())) {
                    // 通知地址列表刷新
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.REFRESH_ADDRESS));
                    showToast(R.string.success);
                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                // Hides the progress dialog whatever the outcome, pairing with the show in
                // onBefore.
                hideProgressDialog();
            }
        });
    }

    /**
     * Same flow as addAddress, but it sends the changed existing address through the modify call.
     */
    private void modifyAddress(Address address) {
        KfApi.modifyAddress(this, address, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    // 通知地址列表刷新
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.REFRESH_ADDRESS));
                    showToast(R.string.success);
                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
