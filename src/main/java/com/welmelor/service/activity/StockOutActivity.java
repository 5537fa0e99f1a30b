/*
 * Stock-out home screen with two separate forms: one starts a scan (site and type), the other
 * opens the record list (site, type and date). Each form keeps its own fields, and the boolean
 * passed to selectSite and initCustomOptionPicker decides which set a choice fills. A site is
 * picked on SiteActivity, and the result comes back through the EventBus subscriber deviceEvent,
 * where the event action tells the two forms apart. The type comes from an options picker over
 * cardItem, and the date comes from a time picker formatted as yyyy-MM-dd. The buttons check the
 * required fields, then pass them in a Bundle to CaptureActivity (after the camera permission) or
 * to StockOutRecordActivity.
 */
package com.welmelor.service.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CardBean;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.ui.ItemRountGoto;
import com.welmelor.service.util.PermissionHelper;
import com.welmelor.service.util.Utils;
import com.welmelor.service.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class StockOutActivity extends BaseActivity {
    /**
     * Rebuilt on every type tap. It is kept in a field so the picker's own finish and cancel
     * buttons can reach it.
     */
    private OptionsPickerView pvCustomOptions;
    /**
     * Built on the first date tap and reused after that, so the wheels reopen where they were last
     * left.
     */
    private TimePickerView pvCustomTime;
    private int[] stockOutTypes = new int[] {
        R.string.stock_out_type_1,
        R.string.stock_out_type_2,
        R.string.stock_out_type_3
    };
    //扫码
    private ItemRountGoto item_scan_site;
    private ItemRountGoto item_scan_type;
    //查看记录
    private ItemRountGoto item_record_site;
    private ItemRountGoto item_record_type;
    private ItemRountGoto item_record_time;
    //扫码参数
    private String scanSiteId;
    private String scanSiteName;
    /**
     * Holds the CardBean id ("0", "1" or "2"), not the label shown. It stays null until chosen,
     * which toCaptureActivity checks.
     */
    private String scanType;
    //查看记录参数
    private String recordSiteId;
    private String recordSiteName;
    private String recordType;
    /**
     * The yyyy-MM-dd string from getTime, sent as-is as the record date.
     */
    private String recordTime;
    /**
     * Filled once in initData. The picker's selected index maps straight onto this list.
     */
    private ArrayList<CardBean> cardItem = new ArrayList<>();//出库类型

    @Override
    protected boolean useEventBus() {
        // Returning true registers the screen with EventBus; without it, deviceEvent would never
        // get site choices and neither site would ever be set.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_out;
    }

    @Override
    protected void initView() {
        item_scan_site = findViewById(R.id.item_scan_site);
        item_scan_type = findViewById(R.id.item_scan_type);
        item_record_site = findViewById(R.id.item_record_site);
        item_record_type = findViewById(R.id.item_record_type);
        item_record_time = findViewById(R.id.item_record_time);
    }

    @Override
    protected void initData() {
        item_scan_site.setLeftTv(R.string.please_choice_site);
        item_scan_type.setLeftTv(R.string.please_choice_stock_out_type);
        item_record_site.setLeftTv(R.string.please_choice_site);
        item_record_type.setLeftTv(R.string.please_choice_stock_out_type);
        item_record_time.setLeftTv(R.string.please_choice_stock_out_time);
        // Must run before any type picker opens, since the picker's rows and ids are read from
        // cardItem.
        intStockOutTypeDatas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left://返回
                finish();
                break;
            case R.id.tv_title_right://切换账号，退出登录
                showLogoutDialog();
                break;
            case R.id.btn_scan_stock_out://扫码出库
                toCaptureActivity();
                break;
            case R.id.btn_stock_out_record://查看记录
                toStockOutActivity();
                break;
            case R.id.item_record_site://站点选择
                selectSite(false);
                break;
            case R.id.item_record_type://类型选择
                initCustomOptionPicker(false);
                break;
            case R.id.item_record_time://时间选择
                // The time picker is built lazily and then reused.
                if (pvCustomTime == null) {
                    initTimePicker();
                }
                pvCustomTime.show();
                break;
            case R.id.item_scan_site://站点选择
                // The answer does not come back as an activity result; it arrives later as a
                // MsgEvent in deviceEvent.
                selectSite(true);
                break;
            case R.id.item_scan_type://类型选择
                initCustomOptionPicker(true);
                break;
        }
    }

    /**
     * 跳转到二维码扫描
     */
    private void toCaptureActivity() {
        // Fields are checked in order, site then type, and only the first missing one is reported.
        if (TextUtils.isEmpty(scanSiteId)) {
            showToast(R.string.please_choice_site);
            return;
        }
        if (TextUtils.isEmpty(scanType)) {
            showToast(R.string.please_choice_stock_out_type);
            return;
        }
        // The capture screen is started from inside the callback given to requestCamera, not
        // directly after the checks.
        PermissionHelper.requestCamera(mContext, () -> {
            Bundle bundle = new Bundle();
            // Tells the capture screen that this scan is for stock-out, alongside the chosen site
            // and type id.
            bundle.putInt(KfConstants.SCAN_TYPE, MsgEvent.SCAN_TYPE_STOCK_OUT);
            bundle.putString(KfConstants.STOCK_OUT_SITE_NAME, scanSiteName);
            bundle.putString(KfConstants.STOCK_OUT_SITE_ID, scanSiteId);
            bundle.putString(KfConstants.STOCK_OUT_TYPE, scanType);
            ActivityUtils.startActivity(bundle, CaptureActivity.class);
        });
    }

    /**
     * 跳转到出库记录
     */
    private void toStockOutActivity() {
        if (TextUtils.isEmpty(recordSiteId)) {
            showToast(R.string.please_choice_site);
            return;
        }
        if (TextUtils.isEmpty(recordType)) {
            showToast(R.string.please_choice_stock_out_type);
            return;
        }
        // Unlike the scan form, the record lookup also needs a date before it can open.
        if (TextUtils.isEmpty(recordTime)) {
            showToast(R.string.please_choice_stock_out_time);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.STOCK_OUT_SITE_NAME, recordSiteName);
        bundle.putString(KfConstants.STOCK_OUT_SITE_ID, recordSiteId);
        bundle.putString(KfConstants.STOCK_OUT_TYPE, recordType);
        bundle.putString(KfConstants.STOCK_OUT_TIME, recordTime);
        ActivityUtils.startActivity(bundle, StockOutRecordActivity.class);
    }

    /**
     * 注销账号 dialog
     */
    private void showLogoutDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setContentMessage(getString(R.string.are_your_sure_swith_account));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // The dialog is closed before logging out.
                dialog.dismiss();
                //执行注销
                Utils.logout();
            }
        });
        dialog.show();
    }

    /**
     * 站点选择
     */
    private void selectSite(boolean isFromScan) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KfConstants.IS_FROM_SCAN, isFromScan);
        // Sends which form is asking and that form's current site id, which is null if no site has
        // been chosen yet.
        bundle.putString(KfConstants.ID, isFromScan ? scanSiteId : recordSiteId);
        ActivityUtils.startActivity(bundle, SiteActivity.class);
    }


    //不带联动类型选择器
    private void initCustomOptionPicker(boolean isFromScan) {
        // A new picker is built on every tap, and it captures isFromScan, so its listener writes
        // into the form that opened it.
        pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the row index into cardItem; choosing the second row, for example,
                // gives id "1" and the stock_out_type_2 label.
                CardBean cardBean = cardItem.get(options1);
                String cardType = cardBean.getPickerViewText();
                String id = cardBean.getId();
                if (isFromScan) {
                    scanType = id;
                    item_scan_type.setLeftTv(cardType);
                } else {
                    recordType = id;
                    item_record_type.setLeftTv(cardType);
                }
            }
        })

            .setLayoutRes(R.layout.pickerview_custom_options2, new CustomListener() {

                @Override
                public void customLayout(View v) {
                    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_pickerview_finish);
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_pickerview_cancel);

                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData passes the wheel's current position to onOptionsSelect
                            // before the picker closes; cancel only closes it, so the earlier
                            // choice stays.
                            pvCustomOptions.returnData();
                            pvCustomOptions.dismiss();
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pvCustomOptions.dismiss();
                        }
                    });

                }
            })
            .setContentTextSize(20)
            .setDividerColor(Color.TRANSPARENT)
            .setLineSpacingMultiplier(1.8f)
            .setOutSideCancelable(false)
            .build();

        // There is only one list, so only a single wheel is shown and option2 and options3 in the
        // listener are not used.
        pvCustomOptions.setPicker(cardItem);//添加数据
        pvCustomOptions.show();
    }

    /**
     * 初始化出库类型数据
     */
    private void intStockOutTypeDatas() {
        // Each call adds three more entries. The ids "0" to "2" are what is sent onward as
        // STOCK_OUT_TYPE, and the labels come from string resources.
        cardItem.add(new CardBean("0", getString(R.string.stock_out_type_1)));
        cardItem.add(new CardBean("1", getString(R.string.stock_out_type_2)));
        cardItem.add(new CardBean("2", getString(R.string.stock_out_type_3)));
    }

    private void initTimePicker() {

        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only the record form has a date, so the choice always goes into recordTime.
                recordTime = getTime(date);
                item_record_time.setLeftTv(recordTime);
            }
        })
            .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

                @Override
                public void customLayout(View v) {

                    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_pickerview_finish);
                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_pickerview_cancel);

                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pvCustomTime.returnData();
                            pvCustomTime.dismiss();
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pvCustomTime.dismiss();
                        }
                    });

                }
            })
            .setType(new boolean[]{true, true, true, false, false, false})
            .setContentTextSize(20)
            .setSubmitColor(ContextCompat.getColor(mContext, R.color.theme_color))
            .setCancelColor(ContextCompat.getColor(mContext, R.color.theme_color))
            .isCenterLabel(false)
            .setDividerColor(Color.TRANSPARENT)
            .setLineSpacingMultiplier(1.8f)
            .setOutSideCancelable(false)
            .build();

    }

    /**
     * 选择的时间转时间字符串
     *
     * @param date
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        // Zero-padded year, month and day joined by hyphens; month 3 and day 5, for example,
        // become "03" and "05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Runs on the main thread so the rows can be updated directly. s1 carries the site id and s2
     * its name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent msg) {
        Timber.d("deviceEvent: " + msg.s1 + ", " + msg.s2 + ", " + msg.action + ", " + msg.i2);
        //选中的 站点信息
        if (MsgEvent.STOCK_OUT_SCAN_SITE == msg.action) {
            scanSiteId = msg.s1;
            scanSiteName = msg.s2;
            item_scan_site.setLeftTv(scanSiteName);
            Timber.d("deviceEvent: " + scanSiteId);
        } else if (MsgEvent.STOCK_OUT_RECORD_SITE == msg.action) {
            recordSiteId = msg.s1;
            recordSiteName = msg.s2;
            item_record_site.setLeftTv(recordSiteName);
        }
    }
}
