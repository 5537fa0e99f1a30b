/*
 * Fetches the promotion poster from the server when the screen opens and fills a grid of product
 * cells under a date and a QR code image. Products are laid out in rows inflated from a child
 * layout, with each row's cells gathered into one list in order and filled by product index. The
 * save button asks for storage permission and then captures the poster layout as a JPG file.
 */
package com.welmelor.service.activity;

import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hd.viewcapture.CaptureManager;
import com.hd.viewcapture.ViewCapture;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.PosterInfo;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.ImageLoader;
import com.welmelor.service.util.PermissionHelper;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class PosterActivity extends BaseActivity {
    private ScrollView sv_poster;
    private LinearLayout ll_poster_capture;
    private TextView tv_poster_time;
    private LinearLayout ll_poster_parent;
    private ImageView iv_poster_qr;

    /**
     * All cells of all rows in top-to-bottom, left-to-right order; product i is drawn into entry
     * i.
     */
    private List<RelativeLayout> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poster;
    }

    @Override
    protected void initView() {
        sv_poster = findViewById(R.id.sv_poster);
        ll_poster_capture = findViewById(R.id.ll_poster_capture);
        tv_poster_time = findViewById(R.id.tv_poster_time);
        ll_poster_parent = findViewById(R.id.ll_poster_parent);
        iv_poster_qr = findViewById(R.id.iv_poster_qr);
    }

    @Override
    protected void initData() {
        getPromotionPoster();
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (R.id.iv_title_left == id) {
            finish();
        } else if (R.id.tv_poster_save == id) {
            // The poster is only captured after storage permission has been granted.
            requestStoreagePermission();
        }
    }

    private void requestStoreagePermission() {
        // On grant the capture runs; on refusal only a toast is shown.
        PermissionHelper.requestStorage(mContext, () -> {
            Timber.d("requestStoreagePermission: ");
            savePoster();
        }, () -> {
            showToast(R.string.refuse_storage_permission);
        });
    }

    /**
     * Captures ll_poster_capture rather than the scroll view, so the saved image covers the whole
     * poster layout and not just the visible part. A failed save is only logged, with no message
     * to the user.
     */
    private void savePoster() {
        // 将view保存为JPG文件
        ViewCapture.with(ll_poster_capture).asJPG().setOnSaveResultListener(new CaptureManager.OnSaveResultListener() {
            @Override
            public void onSaveResult(boolean isSuccess, String result, Uri uri) {
                Timber.d("onSaveResult: " + isSuccess + ", " + result + ", " + uri);
                if (isSuccess){
                    ToastUtils.showShort(R.string.already_save_poster);
                }
            }
        }).save();
    }

    private void initPosterView(final PosterInfo posterInfo) {
        // The scroll view becomes visible as soon as data arrives, and the date and QR code are
        // filled even when there are no products.
        sv_poster.setVisibility(View.VISIBLE);
        tv_poster_time.setText(posterInfo.getDate());
        ImageLoader.loadWelmeLorImage(posterInfo.getQrcode(), iv_poster_qr);
        List<PosterInfo.Product> products = posterInfo.getProducts();
        if (ObjectUtils.isEmpty(products)) {
            return;
        }

        list = new ArrayList<>();
        int size = products.size();

        // rowCount is the product count divided by three, rounded up: for 7 products 7 / 3 = 2
        // with remainder 1, giving 3 rows.
        int remainder = size % 3;
        int rowCount = size / 3;
        if (remainder != 0) {
            rowCount = rowCount + 1;
        }

        for (int i = 0; i < rowCount; i++) {
            // Inflated without a parent, so the layout params are set explicitly to full width
            // with a 5dp gap below each row.
            View childView = LayoutInflater.from(mContext).inflate(R.layout.activity_poster_child, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, ConvertUtils.dp2px(5));
            childView.setLayoutParams(lp);
            ll_poster_parent.addView(childView);
        }

        // Every child of ll_poster_parent is cast to LinearLayout and every child of a row to
        // RelativeLayout, so the parent must hold only the inflated rows.
        for (int i = 0; i < ll_poster_parent.getChildCount(); i++){
            LinearLayout childView = (LinearLayout) ll_poster_parent.getChildAt(i);
            for (int j = 0; j < childView.getChildCount(); j++){
                RelativeLayout relativeLayout = (RelativeLayout) childView.getChildAt(j);
                list.add(relativeLayout);
            }
        }

        // All cells start hidden; INVISIBLE rather than GONE keeps the empty cells' space, so a
        // part-filled last row stays aligned with the rows above.
        for (RelativeLayout relativeLayout : list) {
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        // Only the first products.size() cells are filled and shown, and any left over in the last
        // row stay invisible.
        for (int i = 0; i < products.size(); i++) {
            PosterInfo.Product product = products.get(i);
            RelativeLayout relativeLayout = list.get(i);
            relativeLayout.setVisibility(View.VISIBLE);

            // The cell's views are found by child position, so these six indexes must match the
            // child order in the row layout.
            ImageView iv_product_image = (ImageView) relativeLayout.getChildAt(0);
            ImageView iv_product_bg = (ImageView) relativeLayout.getChildAt(1);
            TextView tv_product_name = (TextView) relativeLayout.getChildAt(2);
            TextView tv_product_desc = (TextView) relativeLayout.getChildAt(3);
            TextView tv_product_new_price = (TextView) relativeLayout.getChildAt(4);
            TextView tv_product_old_price = (TextView) relativeLayout.getChildAt(5);

            ImageLoader.loadWelmeLorImage(product.getProductLogo(), iv_product_image);
            tv_product_name.setText(product.getProductName());
            // The description is the unit value followed directly by the unit, with no separator.
            tv_product_desc.setText(product.getUnitValue() + product.getUnit());
            int promotionType = product.getPromotionType();
            iv_product_bg.setBackgroundResource(OrderConstants.getPosterPromotionTypeImg(promotionType));

            // 促销类型0和3只显示原价
            boolean showOriginalPrice = promotionType == 0 || promotionType == 3;


            // The large price text shows the regular price for types 0 and 3 and the promotion
            // price for every other type.
            tv_product_new_price.setText(Utils.getPrice(Double.valueOf(showOriginalPrice ? product.getPrice() : product.getPromotionPrice())));

            if (showOriginalPrice) {
                tv_product_old_price.setVisibility(View.INVISIBLE);
            } else {
                tv_product_old_price.setVisibility(View.VISIBLE);
                tv_product_old_price.getPaint().setAntiAlias(true);//抗锯齿
                // setFlags replaces the paint's flags, so anti-aliasing is set together with the
                // strike-through line drawn across the original price.
                tv_product_old_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                tv_product_old_price.setText(Utils.getPrice(Double.valueOf(product.getPrice())));
            }
        }
    }

    private void getPromotionPoster() {
        // A progress dialog covers the request from onBefore to onAfter, and only a successful
        // result code passes the data on to initPosterView.
        KfApi.getPromotionPoster(this, new JsonCallback<ResultObj<PosterInfo>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<PosterInfo> rj, Call call, Response response) {
                if (Utils.isState(rj.getResultCode())) {
                    initPosterView(rj.getData());
                } else {
                    showToast(rj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<PosterInfo> rj, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
