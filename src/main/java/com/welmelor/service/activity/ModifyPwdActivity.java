/*
 * Lets the signed-in user change their password. The page shows the account name, checks the three
 * fields locally, and only then sends the old and new password to the server. A successful reply
 * saves the new password into the session cache and closes the page. A failed reply shows the
 * server's message and leaves the page open.
 */
package com.welmelor.service.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.entity.Result;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改密码页
 */
public class ModifyPwdActivity extends BaseActivity {

    private TextView tv_name;
    private EditText et_pwd_old, et_pwd, et_pwd_confirm;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initView() {
        tv_name = findViewById(R.id.tv_pwd_name);
        et_pwd_old = findViewById(R.id.et_pwd_old);
        et_pwd = findViewById(R.id.et_pwd);
        et_pwd_confirm = findViewById(R.id.et_pwd_confirm);
    }

    @Override
    protected void initData() {
        User user = SessionCache.get().getUser();
        tv_name.setText(user.getAccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_confirm:
                checkPwd();
                break;
        }
    }

    //验证输入密码信息
    private void checkPwd() {
        // Checks run in this order and stop at the first failure, each with its own toast; every
        // value is trimmed first, so "  abc123 " counts as the six-character "abc123".
        String oldPwd = et_pwd_old.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast(R.string.pwd_is_not_null);
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.new_mi_ma_bu_neng_wei_kong);
            return;
        }
        // Rejects new passwords shorter than six characters after trimming.
        if (pwd.length() < 6) {
            showToast(R.string.please_set_6_20_pwd);
            return;
        }
        String confirmPsw = et_pwd_confirm.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPsw)) {
            showToast(R.string.que_mi_ma_bu_neng_wei_kong);
            return;
        }
        // Compared after trimming, so the two fields may differ only in surrounding whitespace.
        if (!pwd.equals(confirmPsw)) {
            showToast(R.string.register_pass_error);
            return;
        }
        modifyPwd(oldPwd, pwd);
    }

    private void modifyPwd(String oldPwd, String pwd) {
        // The progress dialog opened in onBefore is hidden in onAfter, which receives both the
        // result and any exception.
        KfApi.modifyPwd(this, oldPwd, pwd, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Result result, Call call, Response response) {
                // Utils.isState decides success from the result code; any other code shows the
                // server-supplied message.
                if (Utils.isState(result.getResultCode())) {
                    // The next launch's auto sign-in uses the stored password.
                    SessionCache.get().setPwd(pwd);
                    showToast(R.string.pwd_change_successful);
                    finish();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(Result result, Exception e) {
                hideProgressDialog();
            }
        });
    }

}
