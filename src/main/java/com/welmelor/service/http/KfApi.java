/*
 * Wraps the app's backend calls as static methods that join baseUrl with an endpoint path, put the
 * arguments into path segments, form or query parameters, or a JSON body, and pass the request
 * with the caller's tag and callback to OkGo. Endpoint methods delegate to the generic get, post,
 * put, putJson, postJson and delete helpers at the end, which differ only in HTTP method and in
 * whether they attach HttpParams or a JsonConvert string; autoLogin and modifyPwd go through
 * OkHttpApi instead. The only stored state is baseUrl, while sendErrorLog and uploadPicture read
 * the account from SessionCache when called.
 */
package com.welmelor.service.http;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.PayConstants;
import com.welmelor.service.entity.Address;
import com.welmelor.service.entity.GoodsOrderUbb;
import com.welmelor.service.entity.OrderEntity;
import com.welmelor.service.entity.Printer;
import com.welmelor.service.entity.ShoppingCartEntity;
import com.welmelor.service.entity.StockOutEntity;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.http.okhttp.OkHttpApi;
import com.welmelor.service.http.okhttp.callback.AbsCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.model.HttpParams;
import com.welmelor.service.util.MD5Utils;
import com.welmelor.service.util.SessionCache;

import java.io.File;
import java.util.List;

public final class KfApi {

    /**
     * Read once when the class loads because it is static final, so the kf.api.url system property
     * must be set before KfApi is first used; otherwise the default host holds for as long as the
     * class stays loaded.
     */
    private static final String baseUrl = System.getProperty("kf.api.url", "https://api.service.example");

    //用户登录
    public static final void login(Object tag, String account, String pwd, AbsCallback callback) {
        // Account and password go out unchanged as form fields, whereas modifyPwd hashes its
        // passwords first.
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("password", pwd);
        post(baseUrl + "/api/user/open/ubbLogin", tag, params, callback);
    }
    //用户自动登录
    public static void autoLogin(Object tag, AbsCallback callback) {
        // Goes through OkHttpApi.get rather than the OkGo-based helpers below and adds no
        // parameters.
        OkHttpApi.get(baseUrl + "/api/user/userinfo", tag, callback);
    }

    //修改密码
    public static void modifyPwd(Object tag, String oldPass, String newPass, AbsCallback callback) {
        HttpParams params = new HttpParams();
        // Both passwords pass through MD5Utils.str2MD5Up, so the server receives the hashes rather
        // than the typed text.
        params.put("oldPwd", MD5Utils.str2MD5Up(oldPass));
        params.put("newPwd", MD5Utils.str2MD5Up(newPass));
        OkHttpApi.post(baseUrl + "/api/user/userinfo/modifyPwd", tag, params, callback);
    }

    //订单统计数量
    public static final void getStatistics(Object tag, String communityId, AbsCallback callback) {
        get(baseUrl + "/api/order/ubb/statistic", tag, new HttpParams("comId", communityId), callback);
    }

    //订单列表
    public static final void getOrderList(Object tag, String keyword, int page, String type, String status, AbsCallback callback) {
        // Page number and page size are path segments, e.g. page 2 gives .../list/2/ followed by
        // KfConstants.PAGE_SIZE; the filters go as query parameters, with keyword sent as
        // condition.
        String url = baseUrl + "/api/order/ubb/list/" + page + "/" + KfConstants.PAGE_SIZE;
        HttpParams params = new HttpParams();
        params.put("type", type);
        params.put("status", status);
        params.put("condition", keyword);
        get(url, tag, params, callback);
    }

    //完成订单
    public static final void finishOrder(Object tag, String id, String cycleOrderId, AbsCallback callback) {
        // The order id sits in the path while cycleOrderId is a form field; deliverGoods below
        // sends both as form fields instead.
        post(baseUrl + "/api/order/ubb/completOrder/" + id, tag,
                new HttpParams("cycleOrderId", cycleOrderId), callback);
    }

    //已配送商品生成全额退单
    public static final void deliverGoods(Object tag, String id, String cycleOrderId, AbsCallback callback) {
        HttpParams params = new HttpParams();
        params.put("id", id);
        params.put("cycleOrderId", cycleOrderId);
        post(baseUrl + "/api/order/ubb/deliverGoods", tag, params, callback);
    }

    //停购商品生成退单
    public static final void stopOrder(Object tag, String id, String reason, AbsCallback callback) {
        // reason is the only form field; the order id is in the path.
        post(baseUrl + "/api/order/ubb/stopOrder/" + id, tag,
                new HttpParams("reason", reason), callback);
    }

    //统筹订单-根据订单id获取详情
    public static final void getOrderDetail(Object tag, String id, String status, String deliveryTime, String cycleOrderId, AbsCallback callback) {
        // This overload sends status, delivery time and cycleOrderId as query parameters; the
        // int-id overload below puts its status into the path instead.
        String url = baseUrl + "/api/order/ubb/dtl/" + id;
        HttpParams params = new HttpParams();
        params.put("cycleOrderId", cycleOrderId);
        params.put("status", status);
        params.put("deliveryTime", deliveryTime);
        get(url, tag, params, callback);
    }

    //退单列表
    public static final void getChargebackList(Object tag, String id, String status, String deliveryTime, AbsCallback callback) {
        get(baseUrl + "/api/order/ubb/dtl/split/" + id + "/" + status, tag,
                new HttpParams("deliveryTime", deliveryTime), callback);
    }

    //统筹订单申请退单
    public static void chargebackOrder(Object tag, List<OrderEntity> list, AbsCallback callback) {
        // JsonConvert.toJson turns the whole list into one JSON array body, sent in a single POST.
        postJson(baseUrl + "/api/order/ubb/stopSplitOrder", tag, list, callback);
    }

    //APP版本更新
    public static void getAppUpdate(Object tag, AbsCallback callback) {
        HttpParams params = new HttpParams();
        params.put("os", Build.VERSION.RELEASE);
        // os carries the Android release string and ovr the installed version code, both read on
        // each call.
        params.put("ovr", AppUtils.getAppVersionCode());
        post(baseUrl + "/api/admin/open/appvr", tag, params, callback);
    }

    //商品 Api
    //获取商品分类
    public static void getGoodsCategory(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/ubb/product/types", tag, callback);
    }

    //商品列表
    public static void getGoodsList(Object tag, String typeId, int page, AbsCallback callback) {
        get(baseUrl + "/api/ubb/product/type/" + typeId + "/" + page + "/" + KfConstants.PAGE_SIZE, tag, callback);
    }

    //商品详情
    public static void getGoodsDetail(Object tag, int productId, AbsCallback callback) {
        get(baseUrl + "/api/ubb/product/dtl/" + productId, tag, callback);
    }

    //商品搜索
    public static void searchGoods(Object tag, String keyword, int page, AbsCallback callback) {
        get(baseUrl + "/api/ubb/product/search/" + page + "/" + KfConstants.PAGE_SIZE, tag,
                new HttpParams("condition", keyword), callback);
    }

    //获取商品购物车
    public static void getCartList(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/ubb/cart", tag, callback);
    }

    //购物车数量加减操作
    public static void editShoppingCart(Object tag, int productId, int specId, Integer quantity, AbsCallback callback) {
        // quantity is a boxed Integer, so a null can be passed through to ShoppingCartEntity.
        putJson(baseUrl + "/api/ubb/cart/operate", tag,
                new ShoppingCartEntity(productId, specId, quantity), callback);
    }

    //删除购物车
    public static void deleteShoppingCart(Object tag, int[] ids, AbsCallback callback) {
        // Same URL as getCartList but with DELETE; the ids array travels as a JSON body through
        // the four-argument delete overload, not in the path.
        delete(baseUrl + "/api/ubb/cart", tag, ids, callback);
    }

    //商品订单
    //商品订单列表
    public static void getGoodsOrderList(Object tag, String orderStatus, int page, AbsCallback callback) {
        get(baseUrl + "/api/ubb/app/order/" + orderStatus + "/" + page + "/" + KfConstants.PAGE_SIZE, tag, callback);
    }

    //代理商根据订单id获取退单商品列表
    public static void getGoodsChargebackList(Object tag, String orderId, String status, AbsCallback callback) {
        get(baseUrl + "/api/ubb/app/order/split/" + orderId + "/" + status, tag, callback);
    }

    //创建订单接口
    public static void postOrder(Object tag, GoodsOrderUbb orderUbb, AbsCallback callback) {
        postJson(baseUrl + "/api/ubb/app/order", tag, orderUbb, callback);
    }

    //申请退单接口
    public static void chargebackGoodsOrder(Object tag, List<OrderEntity> list, AbsCallback callback) {
        // PUT with the list as JSON, whereas chargebackOrder POSTs its list to a different
        // endpoint.
        putJson(baseUrl + "/api/ubb/app/order/return", tag, list, callback);
    }

    //代理停单接口
    public static void stopProxyPayOrder(Object tag, String orderId, AbsCallback callback) {
        // orderId is only a path segment; no body is sent.
        put(baseUrl + "/api/ubb/app/order/returnAll/" + orderId, tag, callback);
    }

    //前端自主查询订单状态
    public static void getOrderById(Object tag, String uuid, AbsCallback callback) {
        get(baseUrl + "/api/ubb/app/order/status", tag, new HttpParams("uuid", uuid), callback);
    }

    //检查订单后获取签名信息
    public static void getOrderSign(Object tag, String orderNo, boolean isAlipay, AbsCallback callback) {
        HttpParams params = new HttpParams();
        params.put("orderNo", orderNo);
        // payWay is Alipay's "2" when isAlipay is true and WeChat's "3" otherwise. source is always "4".
        params.put("payWay", isAlipay ? PayConstants.PAY_TYPE_ALIPAY : PayConstants.PAY_TYPE_WEIXIN);
        params.put("source", "4");
        get(baseUrl + "/api/ubb/app/order/goPay", tag, params, callback);
    }

    //获取订单详情
    public static void getOrderDetail(Object tag, int id, String orderStatus, AbsCallback callback) {
        get(baseUrl + "/api/ubb/app/order/" + id + "/" + orderStatus, tag, callback);
    }

    //取消订单
    public static void cancelOrder(Object tag, int orderId, AbsCallback callback) {
        // PUT with no body on the order path; only the method and path shape separate it from the
        // other /api/ubb/app/order calls.
        put(baseUrl + "/api/ubb/app/order/" + orderId, tag, callback);
    }

    //批量提醒配送
    public static void batchRemindOrder(Object tag, List<OrderEntity> list, AbsCallback callback) {
        postJson(baseUrl + "/api/order/ubb/arrivalNotifyPush", tag, list, callback);
    }

    //仓库联动批量打印接口
    public static void batchPrintOrder(Object tag, String printSn, String status, List<OrderEntity> list, AbsCallback callback) {
        // printSn and status are path segments; the selected orders form the JSON body.
        postJson(baseUrl + "/api/order/ubb/print/" + printSn + "/" + status, tag, list, callback);
    }

    //获取优惠码和海报地址
    public static void getPromotionPoster(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/shop/promotion/poster", tag, callback);
    }

    //根据用户规划站点获取数据
    public static void getSiteList(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/user/smallStation/listOfPurchase", tag, callback);
    }

    //根据条形码返回商品信息
    public static void getScanGoods(Object tag, String barCode, AbsCallback callback) {
        get(baseUrl + "/api/shop/trade/productInfo/" + barCode, tag, callback);
    }

    //出库记录 分页列表
    public static void getStockOutList(Object tag, String outTime, String outType, String siteId, int pageNum, AbsCallback callback) {
        String url = baseUrl + "/api/order/sorting/app/stockOutDetail/" + pageNum + "/" + KfConstants.PAGE_SIZE;
        HttpParams params = new HttpParams();
        // Wire names differ from the Java names: outTime is sent as outDate and siteId as
        // stationId.
        params.put("outDate", outTime);
        params.put("outType", outType);
        params.put("stationId", siteId);
        get(url, tag, params, callback);
    }

    //出库记录 新建
    public static void confirmStockOut(Object tag, StockOutEntity outEntity, AbsCallback callback) {
        postJson(baseUrl + "/api/order/sorting/app/stockOutRecord", tag, outEntity, callback);
    }

    //收货地址 列表
    public static void getAddressList(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/ubb/address", tag, callback);
    }

    //收货地址 添加
    public static void addAddress(Object tag, Address address, AbsCallback callback) {
        // Create and edit share this URL and differ only by POST versus PUT; both send the whole
        // Address as JSON.
        postJson(baseUrl + "/api/ubb/address", tag, address, callback);
    }

    //收货地址 编辑
    public static void modifyAddress(Object tag, Address address, AbsCallback callback) {
        putJson(baseUrl + "/api/ubb/address", tag, address, callback);
    }

    //收货地址 删除
    public static void deleteAddress(Object tag, int id, AbsCallback callback) {
        // The address is named by its id in the path and no body is sent.
        delete(baseUrl + "/api/ubb/address/" + id, tag, callback);
    }

    //打印机管理
    //添加打印机
    public static void addPrinter(Object tag, Printer printer, AbsCallback callback) {
        postJson(baseUrl + "/api/tool/printer", tag, printer, callback);
    }
    //删除打印机
    public static void delPrinter(Object tag, String id, AbsCallback callback) {
        // Removing a printer and making it the default use the same path and differ only by DELETE
        // versus PUT.
        delete(baseUrl + "/api/tool/printer/" + id, tag, callback);
    }
    //设置默认打印机
    public static void putPrinter(Object tag, String id, AbsCallback callback) {
        put( baseUrl + "/api/tool/printer/" + id, tag, callback);
    }
    //获取打印机列表
    public static void getPrinterList(Object tag, AbsCallback callback) {
        get(baseUrl + "/api/tool/printer/list", tag, callback);
    }


    //app 异常上报
    public static void sendErrorLog(Object tag, boolean isNull, String exception, String pageUrl, AbsCallback callback) {
        HttpParams params = new HttpParams();
        // The account is read from SessionCache on each call, not cached in this class.
        params.put("m", SessionCache.get().getAccount());
        params.put("elog", exception);
        params.put("tpurl", pageUrl);
        params.put("avr", Build.VERSION.RELEASE);
        params.put("vr", AppUtils.getAppVersionCode());
        // elx is "0" when isNull is true and "1" otherwise; type is always "2" here.
        params.put("elx", isNull ? "0" : "1");
        params.put("type", "2");
        post(baseUrl + "/api/app/sys/errlog", tag, params, callback);
    }

    //上传图片
    public static void uploadPicture(Object tag, boolean userImage, String imageName, List<File> imageFiles, AbsCallback callback) {
        HttpParams params = new HttpParams();
        // Each file gets a field named by its list position, e.g. three files become pic0, pic1
        // and pic2; an empty list adds no file fields but the other fields are still posted.
        if (imageFiles.size() > 0) {
            for (int i = 0; i < imageFiles.size(); i++) {
                params.put("pic" + i, imageFiles.get(i));
            }
        }
        params.put("m", SessionCache.get().getAccount());
        // type is "1" when userImage is true and "2" otherwise; fileNames carries imageName as one
        // string.
        params.put("type", userImage ? "1" : "2");
        params.put("fileNames", imageName);
        post(baseUrl + "/api/app/user/uploadPic", tag, params, callback);
    }

    //delete方法
    public static void delete(String url, Object tag, AbsCallback callback) {
        // Each helper from here on builds one OkGo request for the given URL, attaches the tag,
        // optionally adds params or a JSON body, and passes the callback to execute.
        OkGo.delete(url).tag(tag).execute(callback);
    }

    //delete方法
    public static void delete(String url, Object tag, Object json, AbsCallback callback) {
        // The JSON variants serialize the object with JsonConvert.toJson before upJson, so callers
        // pass entities or lists, not ready-made JSON strings.
        OkGo.delete(url).tag(tag).upJson(JsonConvert.toJson(json)).execute(callback);
    }

    //put方法
    public static void put(String url, Object tag, HttpParams params, AbsCallback callback) {
        OkGo.put(url).tag(tag).params(params).execute(callback);
    }

    //put方法
    public static void put(String url, Object tag, AbsCallback callback) {
        OkGo.put(url).tag(tag).execute(callback);
    }

    //带Json的post方法
    public static void postJson(String url, Object tag, Object json, AbsCallback callback) {
        OkGo.post(url).tag(tag).upJson(JsonConvert.toJson(json)).execute(callback);
    }

    //带参数的post方法
    public static void post(String url, Object tag, HttpParams params, AbsCallback callback) {
        OkGo.post(url).tag(tag).params(params).execute(callback);
    }

    //不带参数的Post方法
    public static void post(String url, Object tag, AbsCallback callback) {
        OkGo.post(url).tag(tag).execute(callback);
    }

    //post方法
    public static void post(String url, AbsCallback callback) {
        // The only helper that sets no tag on the request.
        OkGo.post(url).execute(callback);
    }

    //get方法
    public static void get(String url, Object tag, AbsCallback callback) {
        OkGo.get(url).tag(tag).execute(callback);
    }

    //带参数的get
    public static void get(String uri, Object tag, HttpParams params, AbsCallback callback) {
        OkGo.get(uri).tag(tag).params(params).execute(callback);
    }

    //带Json的put方法
    public static void putJson(String url, Object tag, Object json, AbsCallback callback) {
        // Used by the cart quantity, goods return and address edit calls above.
        OkGo.put(url).tag(tag).upJson(JsonConvert.toJson(json)).execute(callback);
    }

}
