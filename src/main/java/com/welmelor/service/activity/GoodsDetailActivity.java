/*
 * Shows one product's detail page and lets the user add the chosen spec to the cart or buy it at
 * once. The product id comes from the launch bundle, initData requests the detail, and a
 * successful reply stores it in detail and builds the list with a header holding the banner,
 * texts, delivery times and spec chips. Clicking a chip sets spec and runs setPrice and initStock,
 * which refresh the price line, the counter's stock limit, the button colours and the banner
 * overlay. The add and buy buttons act only once a spec with stock is set; num and stockNum are
 * shared by the counter listener, setPrice and both actions.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.GoodsDetailAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.entity.CartStore;
import com.welmelor.service.entity.GoodsDetail;
import com.welmelor.service.entity.GoodsOrderInfo;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.entity.Spec;
import com.welmelor.service.entity.StoreTime;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.CartCounter;
import com.welmelor.service.ui.CartGrayCounter;
import com.welmelor.service.ui.GlideImageLoader;
import com.welmelor.service.ui.ZFlowLayout;
import com.welmelor.service.util.Utils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 商品详情界面
 */
public class GoodsDetailActivity extends BaseActivity {

    /**
     * tv_price is not bound in initView; initRecyclerView takes it from the inflated header, so
     * setPrice only works after the header exists.
     */
    private TextView tv_title,
            tv_price,
            tv_goods_add,
            tv_goods_buy;

    /**
     * Product id from the launch bundle, sent both in the detail request and in the add-to-cart
     * request.
     */
    private int id;
    /**
     * Stock of the selected spec, copied in setPrice; it stays 0 until a chip is clicked, so every
     * increment is refused before that.
     */
    private int stockNum;
    /**
     * Chosen quantity, starting at 1; the counter's add and subtract paths keep it between 1 and
     * stockNum.
     */
    private int num = 1;
    private LinearLayout ll_bottom;
    private RecyclerView rv;
    private Banner banner;
    private ZFlowLayout zf_detail;
    private ImageView iv_banner_foreground;
    private CartGrayCounter counter;

    private GoodsDetailAdapter adapter;

    /**
     * Selected spec, null until a chip is clicked; both action buttons check it before reading it.
     */
    private Spec spec;
    /**
     * Set only when the detail request succeeds; ubbOrder reads store and product fields from it.
     */
    private GoodsDetail detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        id = bundle.getInt(KfConstants.ID);

        Timber.d("initBundle: " + id);
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title_mid);
        rv = (RecyclerView) findViewById(R.id.rv_detail);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_detail_bottom);

        counter = (CartGrayCounter) findViewById(R.id.counter);
        tv_goods_add = (TextView) findViewById(R.id.tv_goods_add);
        tv_goods_buy = (TextView) findViewById(R.id.tv_goods_buy);
    }

    @Override
    protected void initData() {
        getGoodsDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            case R.id.iv_title_right:
                ActivityUtils.startActivity(CartActivity.class);
                break;

            case R.id.tv_goods_add:
                // An unselected spec and a spec with zero stock both end in the same out-of-stock
                // toast.
                if (spec != null && spec.getStock() > 0) {
                    addShoppingCart();
                } else {
                    showToast(R.string.stock_null);
                }
                break;

            case R.id.tv_goods_buy:
                if (spec != null && spec.getStock() > 0) {
                    ubbOrder();
                } else {
                    showToast(R.string.stock_null);
                }
                break;
        }
    }

    private void ubbOrder() {
        GoodsOrderInfo info = new GoodsOrderInfo();
        info.setNum(num);
        // Rounds the total to two decimals, e.g. price 3.3 and num 3 give 9.899999999999999, times
        // 100 is 989.9999999999999, which rounds to 990 and becomes 9.9.
        info.setOrderMoney(Math.round(spec.getPrice() * num * 100.0) / 100.0);
        info.setDeliveryMoney(detail.getShippingFee());

        // Builds a one-store, one-product list in the CartStore and CartProduct shape, both marked
        // checked, so buying now hands the order screen a cart-like structure.
        List<CartStore> list = new ArrayList<>();
        CartStore store = new CartStore();
        List<CartProduct> products = new ArrayList<>();
        CartProduct product = new CartProduct();

        store.setChecked(true);
        store.setStoreName(detail.getStoreName());
        store.setStoreLogo(detail.getStoreLogo());
        store.setStoreId(detail.getStoreId());
        store.setStoreTime(detail.getStoretime());
        store.setSendDate(detail.getSendDate());
        store.setSendTimes(detail.getSendTimes());

        info.setCartList(list);
        product.setProductId(detail.getId());
        product.setSpecId(spec.getId());
        product.setProductName(detail.getName());
        product.setUnit(spec.getUnit());
        product.setUnitValue(spec.getUnitValue());
        product.setPrice(spec.getPrice());
        product.setLogo(detail.getLogo());
        product.setQuantity(num);
        product.setChecked(true);

        products.add(product);
        store.setProducts(products);
        list.add(store);

        // The list was already given to info above and filled since, so this call sets the same
        // list reference again.
        info.setCartList(list);
        Bundle bundle = new Bundle();
        // The whole order goes to GoodsOrderActivity as one JSON string under ORDER_UBB.
        bundle.putString(KfConstants.ORDER_UBB, JsonConvert.toJson(info));
        ActivityUtils.startActivity(bundle, GoodsOrderActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner is null until the detail has loaded and the header is built, so an early onStart
        // skips auto-play.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    private void initCounter() {
        counter.setNumber(num);
        counter.setOnNumberListener(new CartCounter.OnNumberListener() {
            @Override
            public void addNumber() {
                // With stockNum 5 and num 5 the increment is refused with a toast and num stays 5.
                if (num + 1 > stockNum) {
                    ToastUtils.showShort(R.string.stock_not_enough);
                } else {
                    num++;
                    counter.setNumber(num);
                }
            }

            @Override
            public void subNumber() {
                if (num - 1 < 1) {
                    ToastUtils.showShort(R.string.can_not_sub_again);
                } else {
                    num--;
                    counter.setNumber(num);
                }
            }

            @Override
            public void editNumber(int inputNum) {
                Timber.d("editNumber: " + inputNum + ", " + num + ", " + stockNum);

                // Typed values are only checked against stock; the counter is redrawn only when
                // the value actually changes.
                if (inputNum > stockNum) {
                    ToastUtils.showShort(R.string.stock_not_enough);
                } else {
                    if (num != inputNum) {
                        num = inputNum;
                        counter.setNumber(num);
                    }
                }
            }
        });
    }

    private void initStock() {
        if (spec == null) {
            return;
        }
        // Without stock both buttons turn gray and the banner overlay image is shown over the
        // pictures.
        boolean hasStock = (spec.getStock() > 0);
        Log.d(TAG, "initStock: " + hasStock);

        int addBackground = hasStock ? R.drawable.shape_green : R.drawable.shape_gray99;
        int buyBackground = hasStock ? R.drawable.shape_red2 : R.drawable.shape_gray99;
        tv_goods_add.setBackgroundResource(addBackground);
        tv_goods_buy.setBackgroundResource(buyBackground);

        iv_banner_foreground.setVisibility(hasStock ? View.GONE : View.VISIBLE);
    }

    private void initRecyclerView() {
        // The bottom bar with the counter and buttons appears only once detail data has arrived.
        ll_bottom.setVisibility(View.VISIBLE);

        List<String> picDtl = detail.getPicDtl();
        List<String> picBanner = detail.getBanner();
        List<Spec> specList = detail.getSpecList();
        StoreTime storetime = detail.getStoretime();

        // A missing detail-picture list becomes an empty one, so the adapter gets a list and only
        // the header shows.
        if (picDtl == null) {
            picDtl = new ArrayList<>();
        }
        adapter = new GoodsDetailAdapter(picDtl);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // The list's parent is passed only for layout params; the header is attached later through
        // addHeaderView, not by the inflater.
        View view = getLayoutInflater().inflate(R.layout.header_goods_detail, (ViewGroup) rv.getParent(), false);
        TextView tv_detail_name = (TextView) view.findViewById(R.id.tv_detail_name);
        TextView tv_detail_desc = (TextView) view.findViewById(R.id.tv_detail_desc);
        tv_price = (TextView) view.findViewById(R.id.tv_detail_price);
        zf_detail = (ZFlowLayout) view.findViewById(R.id.zf_detail);
        banner = (Banner) view.findViewById(R.id.banner_detail);
        iv_banner_foreground = (ImageView) view.findViewById(R.id.iv_banner_foreground);
        TextView tv_detail_time_stop = (TextView) view.findViewById(R.id.tv_detail_time_stop);
        TextView tv_detail_time_service = (TextView) view.findViewById(R.id.tv_detail_time_service);


        // The image loader must be set before initBanner calls banner.update.
        banner.setImageLoader(new GlideImageLoader());

        tv_detail_name.setText(detail.getName());
        tv_detail_desc.setText(detail.getDescription());

        // Without store time data, both time views keep their layout text.
        if (storetime != null) {
            initDeliveryType(tv_detail_time_service, storetime.getDeliveryDateType(), storetime.getDeliveryWeek());
            String stopTime = Utils.getStopTime(mContext,
                    storetime.getClosingDateType(),
                    storetime.getClosingDateTime(),
                    storetime.getClosingWeek());
            tv_detail_time_stop.setText(stopTime);
        }

        if (!ObjectUtils.isEmpty(picBanner)) {
            initBanner(picBanner);
        }

        // initZFlowLayout selects a spec by clicking, and that click calls setPrice and initStock,
        // so tv_price and iv_banner_foreground must already be bound above.
        if (!ObjectUtils.isEmpty(specList)) {
            initZFlowLayout(specList);
        }

        adapter.addHeaderView(view);
        rv.setAdapter(adapter);
    }

    /**
     * Type "1" gives next-day text, "2" alternate-day text, "3" the every-week prefix followed by
     * deliveryWeek; any other type clears the view.
     */
    private void initDeliveryType(TextView textView, String deliveryDateType, String deliveryWeek) {
        String deliveryTime = "";
        if ("1".equals(deliveryDateType)) {
            deliveryTime = StringUtils.getString(R.string.next_day_delivery);
        } else if ("2".equals(deliveryDateType)) {
            deliveryTime = StringUtils.getString(R.string.alternate_day_delivery);
        } else if ("3".equals(deliveryDateType)) {
            deliveryTime = getString(R.string.every_week) + deliveryWeek;
        }
        textView.setText(deliveryTime);
    }

    /**
     * Type "1" shows the current-day prefix with closingDateTime, "2" the every-week prefix with
     * closingWeek; other types leave the text unchanged.
     */
    private void initStopType(TextView textView, String closingDateType, String closingDateTime, String closingWeek) {
        if ("1".equals(closingDateType)) {
            // 每天
            String day = getString(R.string.current_day) + closingDateTime;
            textView.setText(day);
        } else if ("2".equals(closingDateType)) {
            // 每周几
            String week = getString(R.string.every_week) + closingWeek;
            textView.setText(week);
        }
    }

    private void initBanner(List<String> picBanner) {
        // Each banner path is passed through Utils.getImageUrl before the banner loads it.
        List<String> urls = new ArrayList<>();
        for (String url : picBanner) {
            urls.add(Utils.getImageUrl(url));
        }
        banner.update(urls);
    }

    private void initZFlowLayout(final List<Spec> list) {
        // A 5 dp margin on every side of each chip, shared by all chips through one params object.
        int padding = ConvertUtils.dp2px(5);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);

        // Old chips are removed so a rebuild does not duplicate them.
        zf_detail.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final Spec sp = list.get(i);
            String specText = sp.getUnitValue() + sp.getUnit();

            // A spec with empty text ends the whole loop, so neither it nor any later spec gets a
            // chip.
            if (ObjectUtils.isEmpty(specText)) {
                return;
            }

            View inflate = getLayoutInflater().inflate(R.layout.item_goods_detail_spec, null);
            TextView tv = (TextView) inflate.findViewById(R.id.tv_content);
            tv.setText(specText);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeZFlowLayout(view);
                    spec = sp;
                    setPrice(spec.getPrice() + "",
                            spec.getStock() + "",
                            spec.getSales() + "");
                    initStock();
                }
            });
            zf_detail.addView(inflate, params);
            // Clicks the first chip after every addition, so with three specs the first is
            // selected three times and is the one left selected.
            zf_detail.getChildAt(0).performClick();
        }
    }

    private void setPrice(String price, String stock, String sales) {
        // The stock arrives as a string and is parsed back into an int to cap the counter.
        stockNum = Integer.parseInt(stock);
        counter.setStockNum(stockNum);
        // A spec with less stock brings the chosen count down to it.
        if (num > stockNum && stockNum > 0) {
            num = stockNum;
            counter.setNumber(num);
        }

        // 设置字体大小，颜色
        String text = "￥" + price;
        // length marks where the price part ends, e.g. "￥12.5" gives 5, so those 5 characters get
        // the theme colour at 1.8x size and the stock and sales text after it gets the light
        // colour at 1.2x.
        int length = text.length();
        text += "  " + String.format(getString(R.string.string_stock_sale), stock, sales);
        RelativeSizeSpan bigSpan = new RelativeSizeSpan(1.8f);
        RelativeSizeSpan smallSpan = new RelativeSizeSpan(1.2f);
        int color1 = getResources().getColor(R.color.theme_color);
        int color2 = getResources().getColor(R.color.text_color_light);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color1), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(bigSpan, 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color2), length, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(smallSpan, length, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_price.setText(ss);
    }

    private void changeZFlowLayout(View v) {
        for (int i = 0; i < zf_detail.getChildCount(); i++) {
            TextView childAt = (TextView) zf_detail.getChildAt(i);
            // The selected chip becomes unclickable and red, the rest gray and clickable, so
            // touching the current chip again does nothing.
            childAt.setClickable(v != childAt);

            int red = ContextCompat.getColor(mContext, R.color.theme_color);
            int gray = ContextCompat.getColor(mContext, R.color.text_black_light);
            int background = v == childAt ? R.drawable.shape_stroke_red5 : R.drawable.shape_stroke_gray5;
            childAt.setTextColor(v == childAt ? red : gray);
            childAt.setBackground(ContextCompat.getDrawable(mContext, background));
        }
    }

    @Override
    protected void onDestroy() {
        // Subscribers to CATEGORY_REFRESH are told to reload whenever this screen is destroyed,
        // whether or not anything was added.
        EventBus.getDefault().post(new MsgEvent(MsgEvent.CATEGORY_REFRESH));

        super.onDestroy();
    }

    /**
     * 获取商品详情
     */
    private void getGoodsDetail() {
        // A progress dialog is shown before the request and hidden in onAfter, which runs whether
        // the call succeeds or not.
        KfApi.getGoodsDetail(this, id, new JsonCallback<ResultObj<GoodsDetail>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<GoodsDetail> json, Call call, Response response) {
                // Utils.isState decides success from the result code; otherwise the server's
                // message is shown as a toast.
                if (Utils.isState(json.getResultCode())) {
                    if (json.getData() != null) {
                        // The counter listener is set before detail is stored and the header is
                        // built, so the first chip click meets a ready counter.
                        initCounter();
                        detail = json.getData();
                        initRecyclerView();
                    } else {
                        showToast(R.string.data_except);
                    }
                } else {
                    showToast(json.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<GoodsDetail> json, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 加入购物车
     */
    private void addShoppingCart() {
        // Sends the product id, the chosen spec's id and num; on success an UPDATE_CART event lets
        // other cart views refresh.
        KfApi.editShoppingCart(this, id, spec.getId(), num, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString json, Call call, Response response) {
                if (Utils.isState(json.getResultCode())) {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_CART));
                    showToast(R.string.add_shopping_cart_success);
                } else {
                    showToast(json.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString json, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
