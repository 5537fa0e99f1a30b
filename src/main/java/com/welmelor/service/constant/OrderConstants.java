/*
 * Translates the server's string codes for order types, order statuses, review states and
 * goods-order states into Android string resource ids. It also holds fixed arrays that list codes
 * in display order. Each lookup method switches on the code and falls back to a placeholder
 * resource for anything it does not match, and getStatusArrays picks which status codes apply to
 * an order type. The same code can appear in several families, so "1" or "77" means different
 * things depending on which method reads it.
 */
package com.welmelor.service.constant;

import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;

public class OrderConstants {
    public static final String TYPE_FRESH = "0";
    public static final String TYPE_GROUP = "1";
    public static final String TYPE_SERVICE = "2";
    public static final String TYPE_CIRCLE = "11";//拼团
    public static final String TYPE_SCAN = "12";//扫描

    public static final String STATUS_GROUPING = "0";
    public static final String STATUS_CONFIRM = "1";
    public static final String STATUS_DELIVERY = "2";
    public static final String STATUS_FINISH = "3";
    public static final String STATUS_STOP = "4";
    public static final String STATUS_UNPAY = "5";
    public static final String STATUS_UNDELIVERY = "6";
    public static final String STATUS_BACK = "7";
    public static final String STATUS_REVIEWING = "8";


    /**
     * Two-character codes: "01" is a different value from STATUS_CONFIRM's "1", and "77" appears
     * again below as TYPE_GOODS_ORDER_OFF_FAILED.
     */
    public static final String STATUS_ORDER_LIST_REVIEW_ING = "01";
    public static final String STATUS_ORDER_LIST_REVIEW_SUCCESS = "02";
    public static final String STATUS_ORDER_LIST_REVIEW_FAILED = "77";
    public static final String STATUS_ORDER_LIST_REVIEW_REFUNDED = "78";


    public static final String TYPE_GOODS_ORDER_WATING = "1";//待仓库确认
    public static final String TYPE_GOODS_ORDER_DOING = "2";//配送中
    public static final String TYPE_GOODS_ORDER_FINISH = "3";//已完成
    public static final String TYPE_GOODS_ORDER_COLSED = "4";//已关闭
    public static final String TYPE_GOODS_ORDER_BACK = "5";//退货中

    public static final String TYPE_GOODS_ORDER_ALL = "0";//--所有
    public static final String TYPE_GOODS_ORDER_OFF = "01";//--待退货
    public static final String TYPE_GOODS_ORDER_SEND = "21";//--待发货
    public static final String TYPE_GOODS_ORDER_FINISHED = "00";//--已退货
    public static final String TYPE_GOODS_ORDER_WATE_PAY = "11";//--待支付
    public static final String TYPE_GOODS_ORDER_PAYED = "12";//--已支付
    public static final String TYPE_GOODS_ORDER_TIMEOUT = "15";//--已超时
    public static final String TYPE_GOODS_ORDER_OFF_FAILED = "77";//--退货失败
    public static final String TYPE_GOODS_ORDER_OFF_SUCCESS = "02";//--退货成功


    public static final String TYPE_GOODS_ORDER_CONFIRM = "31";//待收货


    /**
     * Parallel to GOODS_ORDER_TYPE: entry i here is the label for code i there, so both arrays
     * must keep the same length and order. For example, index 3 pairs code "5" with the reviewing
     * label, the same pairing getGoodsOrderType returns.
     */
    public static final int[] GOODS_ORDER_TYPE_NAME = {
            R.string.all,
            R.string.order_wating_pay,
            R.string.order_ing,
            R.string.reviewing,
            R.string.closed,
            R.string.order_finished,

    };

    public static final String[] GOODS_ORDER_TYPE = {
            TYPE_GOODS_ORDER_ALL,
            TYPE_GOODS_ORDER_WATING,
            TYPE_GOODS_ORDER_DOING,
            TYPE_GOODS_ORDER_BACK,
            TYPE_GOODS_ORDER_COLSED,
            TYPE_GOODS_ORDER_FINISH,

    };

    public static int getGoodsOrderType(String type) {

        // Null and empty become "", which matches no case, and the guard keeps the String switch
        // from throwing on null. Codes such as "21" or "01" also fall through to R.string.empty.
        // "15" does get a label, although the arrays above leave it out.
        switch (!ObjectUtils.isEmpty(type) ? type : "") {
            case TYPE_GOODS_ORDER_ALL:
                return R.string.all;
            case TYPE_GOODS_ORDER_WATING:
                return R.string.order_wating_pay;
            case TYPE_GOODS_ORDER_DOING:
                return R.string.order_ing;
            case TYPE_GOODS_ORDER_BACK:
                return R.string.reviewing;
            case TYPE_GOODS_ORDER_COLSED:
                return R.string.closed;
            case TYPE_GOODS_ORDER_FINISH:
                return R.string.order_finished;
            case TYPE_GOODS_ORDER_TIMEOUT:
                return R.string.order_timeout;
        }
        return R.string.empty;
    }


    /**
     * Listed in display order, not declaration order, so TYPE_SERVICE ("2") comes before
     * TYPE_GROUP ("1").
     */
    public static final String[] TYPE = {
            TYPE_FRESH,
            TYPE_SERVICE,
            TYPE_GROUP,
            TYPE_CIRCLE,
            TYPE_SCAN
    };
    /**
     * The status lists that getStatusArrays returns for each order type. STATUS_GROUPING appears
     * in none of them.
     */
    private static final String[] STATUS_FS = {
            STATUS_CONFIRM,
            STATUS_DELIVERY,
            STATUS_FINISH,
            STATUS_BACK,
            STATUS_REVIEWING,
            STATUS_STOP,
            STATUS_UNPAY
    };
    private static final String[] STATUS_GROUP = {
            STATUS_UNDELIVERY,
            STATUS_DELIVERY,
            STATUS_FINISH,
            STATUS_REVIEWING,
            STATUS_BACK,
            STATUS_STOP,
    };
    private static final String[] STATUS_CIRCLE = {
            STATUS_CONFIRM,
            STATUS_DELIVERY,
            STATUS_FINISH,


    };

    public static int getOrderListReviewStatusName(String reviewStatus) {

        // Uses the same empty-to-"" guard as the other lookups, here through TextUtils, so null
        // and unknown review codes both return R.string.empty.
        switch (TextUtils.isEmpty(reviewStatus) ? "" : reviewStatus) {
            case STATUS_ORDER_LIST_REVIEW_ING:
                return R.string.audit_ing;
            case STATUS_ORDER_LIST_REVIEW_SUCCESS:
                return R.string.review_success;
            case STATUS_ORDER_LIST_REVIEW_FAILED:
                return R.string.refused;
            case STATUS_ORDER_LIST_REVIEW_REFUNDED:
                return R.string.already_return_order;
        }
        return R.string.empty;
    }

    /**
     * 根据order type 显示名字
     */
    public static int getTypeName(String type) {
        switch (!ObjectUtils.isEmpty(type) ? type : "") {
            case TYPE_FRESH:
                return R.string.order_fresh;
            case TYPE_SERVICE:
                return R.string.order_service;
            case TYPE_GROUP:
                return R.string.order_group;
            case TYPE_CIRCLE:
                return R.string.order_circle;
            case TYPE_SCAN:
                return R.string.order_scan;
        }
        // Unknown types fall back to an exception label, not the empty label the other lookups
        // use.
        return R.string.exception;
    }

    /**
     * 根据Status 显示名字
     */
    public static int getStatusName(String status) {
        switch (!ObjectUtils.isEmpty(status) ? status : "") {
            case STATUS_CONFIRM:
                return R.string.confirmed;
            case STATUS_DELIVERY:
                return R.string.delivered;
            case STATUS_FINISH:
                return R.string.finished;
            case STATUS_STOP:
                return R.string.discontinue_order;
            case STATUS_UNPAY:
                return R.string.waiting_pay;
            case STATUS_UNDELIVERY:
                return R.string.wait_delivery;
            case STATUS_BACK:
                return R.string.user_chargeback;
            case STATUS_REVIEWING:
                return R.string.reviewing;
            case STATUS_GROUPING:
                return R.string.grouping;

        }
        return R.string.empty;
    }

    public static String[] getStatusArrays(String type) {
        // There is no empty guard here, so a null type makes the String switch throw
        // NullPointerException. The shared static arrays are returned directly, and a caller that
        // writes into one changes it for every later caller. TYPE_SCAN and unknown types get a new
        // empty array.
        switch (type) {
            case TYPE_FRESH:
            case TYPE_SERVICE:
                return STATUS_FS;
            case TYPE_GROUP:
                return STATUS_GROUP;
            case TYPE_CIRCLE:
                return STATUS_CIRCLE;
        }
        return new String[0];
    }


    public static int getPosterPromotionTypeImg(int promotion_type) {
        switch (promotion_type) {
            case 0:
                return R.drawable.ic_poster_hot;
            case 1:
                return R.drawable.ic_poster_kill;
            case 2:
                return R.drawable.ic_poster_lower;
            case 3:
                return R.drawable.ic_poster_give;
        }
        // Codes outside 0 to 3 fall back to the same image as 0.
        return R.drawable.ic_poster_hot;
    }
}
