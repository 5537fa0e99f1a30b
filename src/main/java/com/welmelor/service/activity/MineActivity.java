/*
 * Shows the signed-in user's account, mobile number and community names from the session cache,
 * and sends taps on the page to other screens. initData reads the cached user once, so the fields
 * show the session as it was when the page was created. Each order entry opens the goods order
 * list with a type constant in the bundle. Logout goes through a confirmation dialog before the
 * shared logout helper runs.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.Community;
import com.welmelor.service.entity.User;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import java.util.List;

/**
 * 我的
 */
public class MineActivity extends BaseActivity {

    /**
     * Filled once in initData; tv_community keeps its layout default when the user has no
     * communities.
     */
    private TextView tv_account, tv_community, tv_phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        tv_account = findViewById(R.id.tv_mine_account);
        tv_community = findViewById(R.id.tv_mine_community);
        tv_phone = findViewById(R.id.tv_mine_phone);
    }

    @Override
    protected void initData() {
        // Assumes the session already holds a user, since the getters below are called on it
        // without a null check.
        User user = SessionCache.get().getUser();
        tv_account.setText(user.getAccount());
        tv_phone.setText(user.getMobile());
        List<Community> list = user.getCommunitys();
        if (!ObjectUtils.isEmpty(list)) {
            StringBuilder desc = new StringBuilder();
            // Joins names with a full-width comma, adding it after every name but the last, so
            // communities A, B and C give "A，B，C" with no trailing separator.
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    desc.append(list.get(i).getName());
                } else {
                    desc.append(list.get(i).getName() + "，");
                }
            }
            tv_community.setText(desc.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_mine_order_all:
                startGoodsOrderActivity(OrderConstants.TYPE_GOODS_ORDER_ALL);
                break;
            case R.id.tv_mine_order1:
                startGoodsOrderActivity(OrderConstants.TYPE_GOODS_ORDER_WATING);
                break;
            case R.id.tv_mine_order2:
                startGoodsOrderActivity(OrderConstants.TYPE_GOODS_ORDER_DOING);
                break;
            case R.id.tv_mine_order3:
                startGoodsOrderActivity(OrderConstants.TYPE_GOODS_ORDER_FINISH);
                break;
            case R.id.rl_mine_address:  //地址
                startActivity(AddressActivity.class);
                break;
            case R.id.rl_mine_print:    //打印机设置
                startActivity(PrinterManagerActivity.class);
                break;
            case R.id.rl_mine_service:  //联系客服
                // Hands a dial intent to the system, which opens the dialer with the number filled
                // in rather than placing the call.
                ActivityUtils.startActivity(IntentUtils.getDialIntent("0205550100"));
                break;
            case R.id.rl_mine_privacy:
                Utils.toPrivacyH5Activity();
                break;
            case R.id.tv_modify_pwd:  //修改密码
                startActivity(ModifyPwdActivity.class);
                break;
            case R.id.btn_logout:   //退出登录
                showLogoutDialog();
                break;
        }
    }

    /**
     * All four order entries share this launcher and differ only in the constant stored under the
     * ORDER_TYPE key.
     */
    private void startGoodsOrderActivity(String orderType) {
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.ORDER_TYPE, orderType);
        ActivityUtils.startActivity(bundle, GoodsOrderListActivity.class);
    }

    private void showLogoutDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentMessage(getString(R.string.are_your_sure_logout));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // The dialog is closed before the logout helper runs.
                dialog.dismiss();
                Utils.logout();
            }
        });
        dialog.show();
    }

}
