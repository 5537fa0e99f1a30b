/*
 * Decides where the app goes at launch: it first makes sure the privacy terms were accepted, then
 * tries a silent login with the cached account. Consent is read from SessionCache; if it is
 * missing, a dialog that cannot be dismissed blocks startup until the user accepts (saved, then
 * init runs) or declines (every activity closes). init only calls the login request when both a
 * cached account and a stored password exist. Every failure path, whether missing data, a rejected
 * login or a network error, ends in startToLogin.
 */
package com.welmelor.service.activity;

import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.ui.PrivacyDialog;
import com.welmelor.service.util.MD5Utils;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        // When the flag is already set, the dialog is skipped and startup goes straight to init.
        boolean clickPrivacy = SessionCache.get().isClickPrivacy();
        if (clickPrivacy) {
            init();
        } else {
            PrivacyDialog dialog = new PrivacyDialog(mContext);
            // Both cancel paths are turned off, so the back key and outside taps cannot close the
            // dialog; only its two buttons can.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            //确定回调
            dialog.setConfirmClickListener(new PrivacyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    // Consent is stored before init runs, so a login that fails afterwards does
                    // not ask for consent again.
                    SessionCache.get().putClickPrivacy(true);
                    dialog.dismiss();
                    init();
                }
            });
            //取消回调
            dialog.setCancelClickListener(new PrivacyDialog.OnCancelClickListener() {
                @Override
                public void onClick() {
                    // Declining closes the whole app rather than just this screen, so nothing can
                    // be used without consent.
                    ActivityUtils.finishAllActivities();
                }
            });
            dialog.show();
        }
    }

    private void init() {
        User user = SessionCache.get().getUser();
        if (user != null) {
            //已登陆
            String account = user.getAccount();
            String pwd = SessionCache.get().getPwd();
            // A cached user is not enough; an empty account or password also sends the user to the
            // login screen instead of making a request.
            if (ObjectUtils.isEmpty(account) || ObjectUtils.isEmpty(pwd)) {
                startToLogin();
                return;
            }
            login(account, pwd);
        } else {
            startToLogin();
        }
    }

    /**
     * 登陆
     */
    private void login(String account, final String pwd) {
        // The stored password is sent as its MD5 result in upper case, while the plain password is
        // kept for Utils.login on success.
        KfApi.login(this, account, MD5Utils.str2MD5(pwd).toUpperCase(), new JsonCallback<ResultObj<User>>() {

            @Override
            public void onSuccess(ResultObj<User> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    User userInfo = resultObj.getData();
                    if (userInfo != null) {
                        Utils.login(resultObj, pwd);
                        // On success this screen only finishes; it starts no other activity
                        // itself.
                        finish();
                    } else {
                        showToast(R.string.data_except);
                        startToLogin();
                    }
                } else {//登陆失败 跳转到登录页
                    showToast(resultObj.getMsg());
                    startToLogin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base callback's error handling runs first, and then the user falls back to
                // the login screen.
                super.onError(call, response, e);
                startToLogin();
            }
        });
    }

    private void startToLogin() {
        startActivity(LoginActivity.class);
        // Finishing the splash screen means the back key on the login screen does not return here.
        finish();
    }

}
