/*
 * Shows a paged list of stock-out records for the site, type and date received in the Bundle.
 * initBundle reads those values, and initData sets the site name as the title, wires the refresh
 * and load-more listeners and the adapter, and then triggers the first refresh. A refresh always
 * asks for page 1, while load-more asks for the page after pageNum, the count of pages that came
 * back with rows. Rows build up in one list that is handed to the adapter again after each change,
 * and onAfter stops whichever indicator the request started.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.StockOutRecordAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.entity.StockOutDetail;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

/**
 * 出库记录
 */
public class StockOutRecordActivity extends BaseActivity {
    private TextView tv_title_mid;
    private SmartRefreshLayout srl;
    private RecyclerView rv;
    private StockOutRecordAdapter adapter;
    /**
     * A single list instance is kept for the whole screen, cleared on refresh, added to on every
     * page and passed to the adapter again.
     */
    private List<StockOutDetail> list;

    private String siteName;
    private String stationId;
    private String outDate;
    private String outType;

    /**
     * The number of pages loaded that had rows, and 0 before the first one. Load-more asks for the
     * page after it.
     */
    private int pageNum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_out_record;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // Any missing key leaves its field null, and that null is passed unchanged into the
        // request.
        siteName = bundle.getString(KfConstants.STOCK_OUT_SITE_NAME);
        stationId = bundle.getString(KfConstants.STOCK_OUT_SITE_ID);
        outDate = bundle.getString(KfConstants.STOCK_OUT_TIME);
        outType = bundle.getString(KfConstants.STOCK_OUT_TYPE);
        Timber.d("initBundle: " + siteName + ", " + stationId + ", " + outDate + ", " + outType);
    }

    @Override
    protected void initView() {
        tv_title_mid = findViewById(R.id.tv_title_mid);
        srl = findViewById(R.id.srl_record);
        rv = findViewById(R.id.rv_record);
    }

    @Override
    protected void initData() {
        tv_title_mid.setText(siteName);

        initRefreshLayout();
        initRecyclerView();

        // The refresh is started only after the listener and adapter are in place, because it
        // calls onRefresh, which fetches page 1 into the list.
        srl.autoRefresh();
    }

    private void initRefreshLayout() {
        srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getStockOutList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getStockOutList(true);
            }
        });
    }

    private void initRecyclerView() {
        list = new ArrayList<>();
        adapter = new StockOutRecordAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * 获取出库记录列表
     */
    private void getStockOutList(boolean isRefresh) {
        // Refresh always asks for page 1; load-more asks for pageNum + 1, so after two pages with
        // rows the next one asked for is 3.
        KfApi.getStockOutList(this, outDate, outType, stationId, isRefresh ? 1 : pageNum + 1, new JsonCallback<ResultObj<Rows<StockOutDetail>>>() {

            @Override
            public void onSuccess(ResultObj<Rows<StockOutDetail>> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    // The old rows are cleared and pages counted again only after a successful
                    // response, so a failed refresh keeps them on screen and load-more after them.
                    if (isRefresh) {
                        list.clear();
                        pageNum = 0;
                    }
                    Rows<StockOutDetail> data = resultObj.getData();
                    // pageNum only goes up when rows arrive, so after an empty page the next
                    // load-more asks for that same page again.
                    if (ObjectUtils.isNotEmpty(data) && ObjectUtils.isNotEmpty(data.getRows())) {
                        pageNum++;
                        list.addAll(data.getRows());
                        adapter.setNewData(list);
                    } else {
                        if (isRefresh) {
                            // An empty refresh still pushes the cleared list to the adapter, so
                            // the old rows disappear instead of staying on screen.
                            adapter.setNewData(list);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                    }
                } else {
                    // A failure code leaves both the list and pageNum as they were.
                    showToast(resultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<Rows<StockOutDetail>> resultObj, Exception e) {
                // The indicator that is stopped matches the mode this request was made in.
                if (isRefresh) {
                    srl.finishRefresh();
                } else {
                    srl.finishLoadMore();
                }
            }
        });
    }
}
