/*
 * Logs a user in with account and password. The account box is prefilled from the session cache,
 * the login button checks that both fields are non-empty, and the password is sent as an
 * upper-case MD5 hash. When the result code succeeds and carries user data, the result and the
 * plain password go to Utils.login and the screen closes; otherwise a toast explains the failure.
 */
package com.welmelor.service.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.MD5Utils;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {


    private EditText et_account;
    private EditText et_pwd;

    @Override
    protected void initView() {
        et_account = findViewById(R.id.et_login_account);
        et_pwd = findViewById(R.id.et_login_pwd);
    }

    @Override
    protected void initData() {
        // Prefills the account held by SessionCache, so often only the password needs typing.
        et_account.setText(SessionCache.get().getAccount());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                toLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户名和密码
     */
    private void toLogin() {
        // The text is not trimmed, so spaces count as content for the empty check and are sent as
        // typed.
        final String account = et_account.getText().toString();
        final String pwd = et_pwd.getText().toString();
        // 判空
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            login(account, pwd);
        } else showToast(R.string.account_or_pwd_cannot_be_null);
    }

    /**
     * 登录
     */
    private void login(final String account, final String pwd) {

        // Only the hash of the password goes into the request; the raw pwd is kept for Utils.login
        // below.
        KfApi.login(this, account, MD5Utils.str2MD5(pwd).toUpperCase(), new JsonCallback<ResultObj<User>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<User> userResultObj, Call call, Response response) {
                if (Utils.isState(userResultObj.getResultCode())) {
                    User user = userResultObj.getData();
                    // A success code with no user data counts as a data error, and the screen
                    // stays open.
                    if (user != null) {
                        Utils.login(userResultObj, pwd);

                        finish();
                    } else {
                        showToast(R.string.data_except);
                    }
                } else {
                    showToast(userResultObj.getMsg());
                }

            }

            @Override
            public void onAfter(ResultObj<User> o, Exception e) {
                // Closes the dialog opened in onBefore.
                hideProgressDialog();
            }
        });

    }

}
