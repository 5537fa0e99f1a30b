/*
 * Home dashboard showing order, wholesale, user and profit figures for one community or for all of
 * them, plus an app update check. initData reads the cached user, draws the avatar and picks the
 * starting community. getStatistics records that community in a field and requests its figures,
 * and the pull-to-refresh, the popup and the order button all work from that field. With several
 * communities, a list headed by an "all" entry backs a popup, and the chosen index is stored in
 * the session cache. A newer server version shows either a cancelable dialog, at most once a day
 * going by isFirstLogin's record, or a non-cancelable one on every start.
 */
package com.welmelor.service.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.king.app.updater.AppUpdater;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.entity.Community;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.Statistics;
import com.welmelor.service.entity.Update;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.SlideFromTopPopup;
import com.welmelor.service.ui.UpdateDialog;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import razerdp.basepopup.BasePopupWindow;

public class MainActivity extends BaseActivity {


    private SmartRefreshLayout mSmartRefreshLayout;
    private RelativeLayout rl_title;
    private ImageView iv_title_mid;
    private TextView tv_title_mid;
    private LinearLayout ll_title_mid;
    private ImageView iv_head;
    private SlideFromTopPopup mPopup;
    /**
     * Popup entries: an "all" entry with an empty id, then the user's communities, in the same
     * order as the popup labels. It is filled only when the user does not have exactly one
     * community.
     */
    private List<Community> list;
    /**
     * Set by getStatistics before its request, so it changes even if that request fails.
     */
    private Community community; // 当前选中社区
    private TextView tv_today_valid_order_num;
    private TextView tv_today_order_money;
    private TextView tv_today_valid_order_money;
    private TextView tv_month_order_money;
    private TextView tv_increase_user_num;
    private TextView tv_community_user_num;
    private TextView tv_wholesale_today_money;
    private TextView tv_wholesale_month_money;
    private TextView tv_month_online_profit_money;
    private TextView tv_month_offline_profit_money;
    private TextView tv_today_valid_user_count;
    private TextView tv_month_valid_user_count;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mSmartRefreshLayout = findViewById(R.id.srl_main);
        rl_title = findViewById(R.id.rl_title);
        iv_title_mid = findViewById(R.id.iv_title_mid);
        tv_title_mid = findViewById(R.id.tv_title_mid);
        ll_title_mid = findViewById(R.id.ll_title_mid);
        iv_head = findViewById(R.id.iv_title_right);
        tv_today_valid_order_num = findViewById(R.id.tv_order_today_valid_num);
        tv_today_order_money = findViewById(R.id.tv_order_today_money);
        tv_today_valid_order_money = findViewById(R.id.tv_order_today_valid_money);
        tv_month_order_money = findViewById(R.id.this_month_valid_order_money);
        tv_increase_user_num = findViewById(R.id.tv_today_increase_user_num);
        tv_community_user_num = findViewById(R.id.tv_community_all_user_num);
        tv_wholesale_today_money = findViewById(R.id.tv_wholesale_today_money);
        tv_wholesale_month_money = findViewById(R.id.tv_wholesale_month_money);
        tv_month_online_profit_money = findViewById(R.id.tv_month_online_profit_money);
        tv_month_offline_profit_money = findViewById(R.id.tv_month_offline_profit_money);
        tv_today_valid_user_count = findViewById(R.id.tv_today_valid_user_count);
        tv_month_valid_user_count = findViewById(R.id.tv_month_valid_user_count);
    }

    @Override
    protected void initData() {

        initUpdate();

        // Read from SessionCache; its avatar and community list drive the rest of this method.
        User user = SessionCache.get().getUser();

        // Circle-cropped avatar, with the default head picture while loading and on error.
        RequestOptions options = new RequestOptions().circleCrop()
                .placeholder(R.drawable.ic_head_men).error(R.drawable.ic_head_men);
        Glide.with(this).load(Utils.getImageUrl(user.getHeadImage())).apply(options).into(iv_head);

        List<Community> communitys = user.getCommunitys();
        int size = communitys.size();
        // With a single community there is nothing to choose, so its figures load directly, the
        // arrow is hidden and the title stops taking clicks. list stays unset here, and in this
        // class showCommunityList is reached only through that title.
        if (size == 1) {
            getStatistics(communitys.get(0));
            iv_title_mid.setVisibility(View.GONE);

            ll_title_mid.setClickable(false);

        } else {
            list = new ArrayList<>();
            // Position 0 is the "all" entry; its empty id is what getStatistics and the order
            // button send when it is chosen.
            list.add(new Community("", getString(R.string.all_community)));
            list.addAll(communitys);

            int communityIndex = SessionCache.get().getCommunityIndex();
            // -1 means no stored choice, so the "all" entry is used. Example: communities A and B
            // give [all, A, B], and a stored index of 2 picks B. A user with zero communities also
            // lands in this branch, with list [all].
            int index = communityIndex == -1 ? 0 : communityIndex;
            getStatistics(list.get(index));
        }

        // Refresh reloads whichever community was last passed to getStatistics.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> getStatistics(community));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:// 返回到桌面
                // Sends the user to the home screen without finishing this activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                break;
            case R.id.iv_title_right:// 我的信息
                ActivityUtils.startActivity(MineActivity.class);
                break;
            case R.id.ll_title_mid:// 社区列表
                showCommunityList();
                break;
            case R.id.btn_offline:
                ActivityUtils.startActivity(GoodsListActivity.class);
                break;
            case R.id.btn_order:
                Bundle bundle = new Bundle();
                // Passes the current community's id, which is empty when "all" is selected.
                bundle.putString(KfConstants.COMMUNITY_ID, community.getId());
                ActivityUtils.startActivity(bundle, OrderActivity.class);
                break;
            case R.id.btn_poster:
                ActivityUtils.startActivity(PosterActivity.class);
                break;
        }
    }

    /**
     * 显示社区列表
     */
    private void showCommunityList() {
        // The arrow points up while the popup is open; the dismiss listener turns it back down.
        iv_title_mid.setImageResource(R.drawable.ic_up);
        // The popup is built once from list on first open and then reused, so its labels and
        // positions stay fixed for the life of the activity.
        if (mPopup == null) {
            List<String> cList = new ArrayList<>();
            for (Community c : list) cList.add(c.getName());
            mPopup = new SlideFromTopPopup(this, cList);
            mPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_title_mid.setImageResource(R.drawable.ic_down);
                }
            });
            mPopup.setOnSlideFromTopPopupListener(new SlideFromTopPopup.OnSlideFromTopPopupListener() {
                @Override
                public void onItemClickListener(int position) {

                    // Positions match list because cList was filled from it in the same order. The
                    // index is saved so the next initData starts on this community.
                    getStatistics(list.get(position));
                    SessionCache.get().setCommunityIndex(position);
                    mPopup.dismiss();
                }
            });
        }

        mPopup.showPopupWindow(rl_title);

    }

    /**
     * 统计
     */
    private void getStatistics(final Community c) {

        // Stored before the request, so refresh and the order button follow the newest choice.
        this.community = c;

        KfApi.getStatistics(this, c.getId(), new JsonCallback<ResultObj<Statistics>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<Statistics> statisticsResultObj, Call call, Response response) {
                if (Utils.isState(statisticsResultObj.getResultCode())) {
                    // The title changes only when the request succeeds, so after a failure it may
                    // name a different community than the field holds.
                    tv_title_mid.setText(c.getName());
                    Statistics statistics = statisticsResultObj.getData();
                    // 今日订单
                    tv_today_valid_order_num.setText("" + statistics.getTodayValidTotalSum()); // 有效订单数量
                    // Each amount becomes text by concatenation with "" and is placed into the
                    // string_space_money format; people counts use string_space_people.
                    tv_today_order_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getTodayTotalMoney()));// 订单金额
                    tv_today_valid_order_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getTodayValidMoney()));// 有效订单金额
                    tv_month_order_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getMonthTotalMoney()));// 本月订单金额
                    // 批发
                    tv_wholesale_today_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getTodayWholesaleMoney())); // 今日批发
                    tv_wholesale_month_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getMonthWholesaleMoney()));// 本月批发
                    // 用户
                    Statistics.UserStatisticsBean us = statistics.getUserStatistics();
                    tv_increase_user_num.setText(String.format(getString(R.string.string_space_people)
                            , "" + us.getNewUsersToday()));
                    tv_community_user_num.setText(String.format(getString(R.string.string_space_people)
                            , "" + us.getUserTotal()));
                    // 本月收益
                    tv_month_online_profit_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getMonthValidProfit()));
                    tv_month_offline_profit_money.setText(String.format(getString(R.string.string_space_money)
                            , "" + statistics.getMonthWholesaleProfit()));
                    // 下单客户数
                    tv_today_valid_user_count.setText(String.format(getString(R.string.string_space_people)
                            , "" + statistics.getTodayValidUsers())); // 今日订单用户数
                    tv_month_valid_user_count.setText(String.format(getString(R.string.string_space_people)
                            , "" + statistics.getMonthValidUsers())); // 本月订单用户数
                } else showToast(statisticsResultObj.getMsg());
            }

            @Override
            public void onAfter(ResultObj<Statistics> o, Exception e) {
                // Ends both the progress dialog and any pull-to-refresh animation, whichever one
                // started the request.
                hideProgressDialog();
                mSmartRefreshLayout.finishRefresh();
            }
        });

    }

    /**
     * 版本更新
     */
    private void initUpdate() {
        // The update check shows no progress dialog and ignores a failed code or missing data
        // without a message.
        KfApi.getAppUpdate(this, new JsonCallback<ResultObj<Update>>() {
            @Override
            public void onSuccess(ResultObj<Update> updateObj, Call call, Response response) {
                Update update = updateObj.getData();
                if (Utils.isState(updateObj.getResultCode()) && update != null) {
                    String appvr = update.getAppvr();
                    String vurl = update.getVurl();
                    String vcontent = update.getVcontent();
                    // Only an aleve of "1" makes the update forced; any other value, including
                    // null, gives a cancelable dialog.
                    boolean isSelection = !"1".equals(update.getAleve());
                    try {
                        // The server version must parse as an integer greater than the installed
                        // version code and come with a download URL. A non-numeric appvr lands in
                        // the catch, and no dialog appears.
                        if (Integer.parseInt(appvr) > AppUtils.getAppVersionCode() && !TextUtils.isEmpty(vurl)) {
                            if (isSelection) {
                                // 可取消的更新一天只提示一次
                                if (isFirstLogin()) showUpdateDialog(isSelection, vurl, vcontent);
                            } else showUpdateDialog(isSelection, vurl, vcontent);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 是否可提示可选择更新
     */
    public boolean isFirstLogin() {
        // Compares calendar days in the device's default time zone as yyyy-MM-dd text. The first
        // call on a new day stores that day and returns true, and later calls that day return
        // false, so calling it marks the day as used.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        String firstLoginTime = SPUtils.getInstance().getString("firstLoginTime");
        if (!today.equals(firstLoginTime)) {
            SPUtils.getInstance().put("firstLoginTime", today);
            return true;
        } else return false;
    }

    /**
     * 提示更新对话框
     */
    private void showUpdateDialog(final boolean isSelection, final String url, String content) {
        final UpdateDialog dialog = new UpdateDialog(this);
        dialog.setContentMessage(content);
        // Confirm starts AppUpdater on the download URL; a forced dialog stays open after that,
        // while an optional one closes.
        dialog.setConfirmClickListener(getString(R.string.update), new UpdateDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                new AppUpdater(mContext, url).start();
                if (isSelection) dialog.dismiss();
            }
        });
        // 是否可取消
        dialog.setCancelable(isSelection);
        // A forced update cannot be closed by the back key or by touching outside.
        dialog.setCanceledOnTouchOutside(isSelection);
        // Only an optional dialog gets a cancel button.
        if (isSelection) {
            dialog.setCancelClickListener(getString(R.string.cancel), new UpdateDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }


}
