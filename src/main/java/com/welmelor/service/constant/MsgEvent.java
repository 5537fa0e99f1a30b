/*
 * A general message object. action holds one of the int codes declared at the top and says what
 * happened, while up to three ints and three strings carry its data. Each constructor sets action
 * plus some payload fields, and fields it does not take keep 0 or null. A receiver therefore
 * switches on action and reads only the fields that the sender's constructor filled.
 */
package com.welmelor.service.constant;

public class MsgEvent {
    /**
     * Every action code in this class is distinct, so action alone identifies the event. Cart
     * codes sit in the 300s, category codes in the 800s and stock-out codes in the 900s.
     */
    public static final int SUB_CART = 301;
    public static final int ADD_CART = 302;
    public static final int NUM_CART = 303;
    public static final int DELETE_CART = 304;
    public static final int UPDATE_CART = 305;//更新商品详情购物车
    public static final int UPDATE_CART_CHECK_STORE = 306;
    public static final int UPDATE_CART_CHECK_PRODUCT = 307;

    public static final int CATEGORY_SUB_CART = 801;
    public static final int CATEGORY_ADD_CART = 802;
    public static final int CATEGORY_DELETE_CART = 803;
    public static final int CATEGORY_REFRESH = 804;
    public static final int CATEGORY_UPDATE_CART = 805;//更新商品详情购物车


    public static final int ORDER_NORMAL = 201;
    public static final int ORDER_SEARCH = 202;

    /**
     * Order codes follow a pattern: 12x for the normal list, 11x for search and 10x for the plain
     * form, with reload using 105 instead of 100.
     */
    public static final int ORDER_NORMAL_RELOAD = 120;
    public static final int ORDER_SEARCH_RELOAD = 110;
    public static final int ORDER_RELOAD = 105;

    public static final int ORDER_NORMAL_DELIVER = 121;
    public static final int ORDER_SEARCH_DELIVER = 111;
    public static final int ORDER_DELIVER = 101;

    public static final int ORDER_NORMALSTOP = 122;
    public static final int ORDER_SEARCH_STOP = 112;
    public static final int ORDER_STOP = 102;

    public static final int ORDER_NORMAL_COMPLETE = 123;
    public static final int ORDER_SEARCH_COMPLETE = 113;
    public static final int ORDER_COMPLETE = 103;

    public static final int UPDATE_ORDER_SEND_TIME = 602;

    public static final int UPDATE_ORDER_ADDRESS = 601;
    public static final int UPDATE_ORDER_LIST = 701;
    public static final int REFRESH_ADDRESS = 501;


    public static final int WX_PAY_SUCCESS = 401;
    public static final int WX_PAY_FAILED = 402;

    public static final int FINISH_ORDER_DETAIL = 1000;
    public static final int FINISH_GOODS_ORDER_DETAIL = 1001;

    public static final int REFRESH_PRINTER = 2001;
    public static final int SCAN_TYPE_PRINTER = 2002;


    public static final int SCAN_TYPE_STOCK_OUT = 2003;

    public static final int STOCK_OUT_SCAN_SITE = 901;
    public static final int STOCK_OUT_SCAN_TYPE = 902;
    public static final int STOCK_OUT_RECORD_SITE = 903;
    public static final int STOCK_OUT_RECORD_TYPE = 904;
    public static final int STOCK_OUT_RECORD_TIME = 905;


    public int i1;
    public int i2;
    public int i3;

    public String s1;
    public String s2;
    public String s3;
    public String s4;

    /**
     * Set by every constructor, unlike the payload fields. An unset int therefore reads 0 and
     * cannot be told apart from a 0 the sender passed.
     */
    public int action;


    public MsgEvent(int action) {
        this.action = action;

    }

    public MsgEvent(int action, int i1) {
        this.action = action;
        this.i1 = i1;
    }

    public MsgEvent(int action, int i1, int i2) {
        this.action = action;
        this.i1 = i1;
        this.i2 = i2;
    }

    public MsgEvent(int action, int i1, int i2, int i3) {
        this.action = action;
        this.i1 = i1;
        this.i2 = i2;
        this.i3 = i3;
    }

    public MsgEvent(int action, String s1) {
        this.action = action;
        this.s1 = s1;
    }

    public MsgEvent(int action, String s1, String s2) {
        this.action = action;
        this.s1 = s1;
        this.s2 = s2;
    }

    public MsgEvent(int action, String s1, String s2, String s3) {
        this.action = action;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
    }

    public MsgEvent(int action, int i1, String s1) {
        this.action = action;
        this.i1 = i1;
        this.s1 = s1;
    }

    /**
     * Takes i1 before action, the reverse of MsgEvent(int, int, String). So new MsgEvent(302, 5,
     * "a", "b", "c") sets i1 to 302 and action to 5.
     */
    public MsgEvent(int i1, int action, String s1, String s2, String s3) {
        this.i1 = i1;
        this.action = action;
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
    }

    @Override
    public String toString() {
        // Joins action and the payload fields into one line for logs. A null string prints as
        // 'null' inside the quotes.
        return "MsgEvent{" +
                "action=" + action +
                ", i1=" + i1 +
                ", i2=" + i2 +
                ", i3=" + i3 +
                ", s1='" + s1 + '\'' +
                ", s2='" + s2 + '\'' +
                ", s3='" + s3 + '\'' +
                '}';
    }
}
