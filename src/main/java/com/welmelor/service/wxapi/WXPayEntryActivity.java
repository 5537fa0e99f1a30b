/*
 * Receives the WeChat payment callback and turns it into an app event. The API is created from the
 * launch intent in initData, and onNewIntent feeds any later intent to it as well. The SDK calls
 * onResp, which posts WX_PAY_SUCCESS or WX_PAY_FAILED on the default EventBus and then closes this
 * screen.
 */
package com.welmelor.service.wxapi;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmelor.service.R;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.MsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：微信支付回调结果
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;

    @Override
    protected void initView() { }

    @Override
    protected void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_pay_entry;
    }

    @Override
    public void onClick(View v) { }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is called so that getIntent returns the newest intent and not the one that
        // first launched the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK counts as success, so any other error code, a user cancel included, posts
        // the failure event.
        boolean isSuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        // 发送支付结果
        EventBus.getDefault().post(new MsgEvent(isSuccess ? MsgEvent.WX_PAY_SUCCESS : MsgEvent.WX_PAY_FAILED));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, and ActivityUtils closes every activity except MainActivity
            // instead of simply going back one screen.
            ActivityUtils.finishOtherActivities(MainActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
