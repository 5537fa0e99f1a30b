/*
 * Shared string keys and a few fixed values, declared as public static final constants with no
 * behavior. Most key values are camelCase forms of the constant's name, and the few exceptions are
 * noted below.
 */
package com.welmelor.service.constant;

public class KfConstants {

    /**
     * Kept as a string rather than a number, so it is compared with equals. Of the mapping in its
     * comment, it takes the last entry.
     */
    public static final String APP_TYPE = "5";//APP_TYPE<br>1：生鲜<br>2：充值<br>3：物管<br>4：养老<br>5：物业服务

    public static final String FLAG = "flag";
    public static final String COMMUNITY_ID = "communityId";
    public static final String COMMUNITY_INDEX = "communityIndex";
    public static final String JSON = "json";
    public static final String URL = "url";
    public static final String OPERATION = "operation";
    public static final String TOKEN = "token";//后台
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_NO = "orderNo";
    public static final String ORDER_TYPE = "orderType";
    public static final String ORDER_UBB = "orderUbb";

    public static final String IS_FROM_SCAN = "isFromScan";
    /**
     * Unlike the camelCase keys around it, the value is the upper-case name itself.
     */
    public static final String SCAN_TYPE = "SCAN_TYPE";

    /**
     * Spelled like the standard HTTP Authorization header. Header names match without regard to
     * case, but other lookups on this key may not.
     */
    public static final String AUTHORIZATION = "Authorization";

    public static final String IS_CLICK_PRIVACY = "isClickPrivacy";
    public static final String FONT_SCALE = "fontScale";

    public static final String ACCOUNT = "account";
    public static final String PWD = "pwd";


    public static final String SPNAME = "welmelor";
    public static final String USER = "user";

    public static final String ID = "id";


    public static final String ADDRESS = "address";

    /**
     * The only int here, so it can be used directly in arithmetic and comparisons, unlike the
     * string keys.
     */
    public static final int PAGE_SIZE = 10;

    public static final String ORDER_STATUS = "orderStatus";
    /**
     * The value is "TYPE_NAME", not a form of the constant's name, so a search by name will not
     * find code that uses the literal key.
     */
    public static final String ORDER = "TYPE_NAME";
    public static final String ORDER_STATUS_LIST = "orderStatusList";

    public static final String GOODS_SEARCH_HISTORY = "goodsSearchHistory";
    public static final String SEARCH_HISTORY = "searchHistory";
    public static final String SEARCH_KEY = "searchKey";

    public static final String SITE_LIST = "siteList";
    public static final String BATCH_REMIND = "batchRemind";
    public static final String BATCH_REMIND_TIME = "batchRemindTime";

    public static final String SITE_TIME = "siteTime";
    public static final String SITE_LIST_STRING = "siteListString";

    public static final String ORDER_STATUS_NAME = "orderStatusName";
    public static final String ORDER_MONEY = "orderMoney";
    public static final String ORDER_TIME = "orderTime";
    public static final String IDN_NAME = "idnName";


    public static final String STOCK_OUT_TYPE = "stockOutType";
    public static final String STOCK_OUT_SITE_NAME = "stockOutSiteName";
    public static final String STOCK_OUT_SITE_ID = "stockOutSiteId";
    public static final String STOCK_OUT_TIME = "stockOutTime";


}
