/*
 * Routes the app to its screens and holds shared checks for orders, goods, stock, response codes
 * and dates. The toX methods put their arguments into a Bundle under KfConstants keys and start
 * the target activity with ActivityUtils. Session state is read from and written to SessionCache:
 * the privacy flag, user, password, idnName and batch reminder data. isState is the common check
 * on server result codes, and on some codes it ends the session through logout.
 */
package com.welmelor.service.util;

import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;
import com.welmelor.service.R;
import com.welmelor.service.activity.GoodsOrderDetailActivity;
import com.welmelor.service.activity.H5Activity;
import com.welmelor.service.activity.LoginActivity;
import com.welmelor.service.activity.MainActivity;
import com.welmelor.service.activity.OrderChargebackActivity;
import com.welmelor.service.activity.OrderDeliveryActivity;
import com.welmelor.service.activity.OrderDetailActivity;
import com.welmelor.service.activity.StockOutActivity;
import com.welmelor.service.constant.KfConfig;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.entity.GoodsOrder;
import com.welmelor.service.entity.Order;
import com.welmelor.service.entity.OrderDetail;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.User;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.ui.PrivacyDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import timber.log.Timber;

/**
 * 功能：工具类
 */
public class Utils {

    public static void showPrivacyDialog(Context context) {
        // The dialog appears only until the user has confirmed it once, because confirming stores
        // the flag that this check reads.
        if (SessionCache.get().isClickPrivacy()) {
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(context);
        // The dialog cannot be closed by back or an outside touch, so confirming is the only way
        // to dismiss it and set the flag.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmClickListener(new PrivacyDialog.OnConfirmClickListener() {
            @Override
            public void onClick() {
                SessionCache.get().putClickPrivacy(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void toPrivacyH5Activity() {
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.URL, KfConfig.HTTP_PRIVACY);
        ActivityUtils.startActivity(bundle, H5Activity.class);
    }


    public static void toOrderDetailActivity(Order order, int operation) {
        Bundle bundle = new Bundle();
        // The order is sent as a JSON string, so the receiving screen has to parse it back.
        bundle.putString(KfConstants.ORDER, JsonConvert.toJson(order));
        bundle.putInt(KfConstants.OPERATION, operation);
        ActivityUtils.startActivity(bundle, OrderDetailActivity.class);
    }


    /**
     * True only for operation 201, order type "0" or "2", and order status "1". Any other
     * combination returns false, including null values.
     */
    public static boolean isFreshServiceConfirm(int operation, String orderType, String orderStatus) {
        if (MsgEvent.ORDER_NORMAL == operation && (OrderConstants.TYPE_FRESH.equals(orderType) || OrderConstants.TYPE_SERVICE.equals(orderType))) {
            return OrderConstants.STATUS_CONFIRM.equals(orderStatus);
        }
        return false;
    }

    /**
     * This uses the same test as isFreshServiceConfirm: operation, order type and order status
     * must all match.
     */
    public static boolean chargebackOneByOne(int operation, String orderType, String orderStatus) {
        if (MsgEvent.ORDER_NORMAL == operation && (OrderConstants.TYPE_FRESH.equals(orderType) || OrderConstants.TYPE_SERVICE.equals(orderType))) {
            return OrderConstants.STATUS_CONFIRM.equals(orderStatus);
        }
        return false;
    }


    public static void toOrderChargebackActivity(boolean orderByOne, OrderDetail orderDetail, String orderStatus) {
        Bundle bundle = new Bundle();
        // When orderByOne is true the platform order id is sent; otherwise the order id of the
        // first store is sent. Either way the store list must not be empty, because get(0) would
        // throw.
        bundle.putString(KfConstants.ORDER_ID, orderByOne
                ? String.valueOf(orderDetail.getPlatFormOrderId())
                : String.valueOf(orderDetail.getStoreList().get(0).getOrderId()));
        bundle.putString(KfConstants.ORDER_STATUS, orderStatus);
        bundle.putString(KfConstants.ORDER_TIME, orderDetail.getStoreList().get(0).getDeliveryTime());
        ActivityUtils.startActivity(bundle, OrderChargebackActivity.class);
    }


    public static void toGoodsOrderDetailActivity(GoodsOrder order) {
        Bundle bundle = new Bundle();
        bundle.putInt(KfConstants.ID, order.getOrderId());
        bundle.putString(KfConstants.ORDER_STATUS, order.getOrderStatus());
        ActivityUtils.startActivity(bundle, GoodsOrderDetailActivity.class);
    }

    public static void startGoodsDetailActivity(Context context, GoodsInfo info) {
    }


    /**
     * Only status 1 counts as invalid, so 0 or any other value counts as valid.
     */
    public static boolean isGoodsInvalid(int status) {
        return status == 1;
    }


    public static void toOrderDeliveryActivity(OrderDetail orderDetail) {
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.JSON, JsonConvert.toJson(orderDetail.getStoreList()));
        ActivityUtils.startActivity(bundle, OrderDeliveryActivity.class);
    }


    public static String getStopTime(Context context, String stopType, String stopDay, String stopWeek) {
        String stopTime = "";
        // Type "1" gives the current-day text followed by stopDay, and "2" gives the every-week
        // text followed by stopWeek. Any other type, null included, gives an empty string.
        if ("1".equals(stopType)) {
            stopTime = context.getString(R.string.current_day) + stopDay;
        } else if ("2".equals(stopType)) {
            stopTime = context.getString(R.string.every_week) + stopWeek;
        }
        return stopTime;
    }


    public static boolean isState(String resultCode) {
        // Codes "31" and "40301" end the session and return false, so callers take their failure
        // branch. Apart from those, only "0" counts as success, and null returns false.
        if ("31".equals(resultCode) || "40301".equals(resultCode)) {
            Timber.d("isState: " + resultCode);
            logout();
            return false;
        }
        return "0".equals(resultCode);
    }


    public static void logout() {
        // The session is cleared before the login screen starts, so the new screen finds no stored
        // user.
        SessionCache.get().logout();
        ActivityUtils.startActivity(LoginActivity.class);
        ActivityUtils.finishAllActivities();
    }


    public static void login(ResultObj<User> resultObj, String mPassword) {
        User user = resultObj.getData();
        // idnName is stored here so that getImageUrl can later prefix relative image paths with
        // it.
        SessionCache.get().setIdnName(resultObj.getIdnName());
        SessionCache.get().setUser(user);
        SessionCache.get().setPwd(mPassword);
        // Role 1 opens the stock-out screen and any other role opens the main screen.
        ActivityUtils.startActivity(user.getRole() == 1
                ? StockOutActivity.class : MainActivity.class);
    }


    public static String getImageUrl(String path) {
        return SessionCache.get().getIdnName() + path;
    }


    public static String getPrice(Object price) {
        // String concatenation turns any object into text, so 12.5 gives "￥12.5" and null gives
        // "￥null".
        return "￥" + price;
    }


    public static String getQuantity(Object quantity) {
        return "x" + quantity;
    }


    public static boolean isStockNull(Integer stocks) {
        // A null stock does not count as empty. A value of 0 or below does, so 0 gives true and 1
        // gives false.
        if (stocks == null) {
            return false;
        }
        return stocks < 1;
    }


    /**
     * One Calendar in the default time zone is reused for both timestamps, and they match when
     * year and day-of-year are equal.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        int year1 = calendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(time2);
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && day1 == day2;
    }


    public static boolean isSameOrderItem(String orderId, String deliverTime, Order order) {
        // orderId and deliverTime must not be null, since equals is called on them.
        return orderId.equals(order.getId()) && deliverTime.equals(order.getDeliveryTime());
    }


    public static String getOneRemindData(String orderId, String deliverTime) {
        // The key is a plain concatenation, so "A1" and "10:00" give "A110:00".
        return orderId + deliverTime;
    }


    public static Set<String> getOldBatchRemindData() {
        // The saved set counts only if it was saved on the current day. On any other day this
        // returns null, which callers must handle.
        if (isSameDay(SessionCache.get().getRemindBatchTime(), new Date().getTime())) {
            return JsonConvert.fromJson(SessionCache.get().getRemindBatchString(),
                    new TypeToken<Set<String>>(){}.getType());
        }
        return null;
    }

}
