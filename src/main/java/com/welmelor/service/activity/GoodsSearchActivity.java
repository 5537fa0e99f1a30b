/*
 * Searches goods by keyword, shows paged results in a two-column grid and keeps a comma-separated
 * search history in shared preferences. A search from the box or a history tag goes through
 * refresh, which clears the list and resets pageNum, and then getGoodsList requests page pageNum +
 * 1. Load-more repeats that request with the stored searchKey. Only a typed search is saved to
 * history, and the history panel is hidden when a search starts and when a non-empty page arrives.
 * The box loses focusability after each request and regains it on touch, and gaining focus shows
 * the history panel again.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.GoodsSearchAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.ZFlowLayout;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 商品搜索界面
 */
public class GoodsSearchActivity extends BaseActivity {

    private EditText et_search;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private GoodsSearchAdapter mAdapter;
    /**
     * Backs the adapter and the item clicks; each page is appended here, and refresh empties it.
     */
    private List<GoodsInfo> list = new ArrayList<>();
    /**
     * Keyword of the current result list, reused by load-more so later pages match the first.
     */
    private String searchKey;
    /**
     * Count of pages loaded so far; 0 means none, so the next request asks for page 1.
     */
    private int pageNum;
    private ZFlowLayout zf_search;
    private LinearLayout ll_search_history;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_search;
    }

    @Override
    protected void initView() {
        et_search = findViewById(R.id.et_search);
        mSmartRefreshLayout = findViewById(R.id.srl_search);
        mRecyclerView = findViewById(R.id.rv_search);
        zf_search = findViewById(R.id.zf_goods_search);
        ll_search_history = findViewById(R.id.ll_search_history);
    }

    @Override
    protected void initData() {
        initZFlowLayout();
        // Returning false lets the EditText handle the touch as usual once focusability is back,
        // undoing the setFocusable(false) done in getGoodsList.
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_search.setFocusable(true);
                et_search.setFocusableInTouchMode(true);
                return false;
            }
        });
        initRecyclerView();
        // Only gaining focus shows the history; losing focus leaves the panel as it is.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange: " + hasFocus);
                if (hasFocus) {
                    ll_search_history.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initRecyclerView() {
        mAdapter = new GoodsSearchAdapter(list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Reads from the same list given to the adapter, so the position matches the row
                // shown.
                GoodsInfo goodsInfo = list.get(position);
                Timber.d("onItemClick: " + goodsInfo.getName() + ", " + goodsInfo.getId());
                Bundle bundle = new Bundle();
                bundle.putInt(KfConstants.ID, goodsInfo.getId());
                ActivityUtils.startActivity(bundle, GoodsDetailActivity.class);

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Pull-down refresh is off, so only load-more at the bottom fetches, using the searchKey
        // set by the last refresh.
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getGoodsList(searchKey);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_search:
                search();
                break;
        }
    }

    private void refresh(String key) {
        searchKey = key;
        list.clear();
        mAdapter.notifyDataSetChanged();
        pageNum = 0;
        getGoodsList(key);
    }

    private void search() {
        String key = et_search.getText().toString().trim();
        // A blank or whitespace-only box does nothing: no request and no history entry.
        if (ObjectUtils.isEmpty(key)) return;
        refresh(key);
        save(key);
        showSearchHistory(false);
    }

    private void getGoodsList(String key) {

        // With focus removed, the focus listener can show the history again only after a touch
        // makes the box focusable.
        et_search.clearFocus();
        et_search.setFocusable(false);

        KfApi.searchGoods(this, key, pageNum + 1, new JsonCallback<ResultObj<Rows<GoodsInfo>>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<Rows<GoodsInfo>> goodsInfoResultObj, Call call, Response response) {
                // pageNum advances only when a non-empty page arrives, so an empty or failed page
                // is requested again on the next load-more. Example: after pages 1 and 2 pageNum
                // is 2, and an empty page 3 leaves it at 2.
                if (Utils.isState(goodsInfoResultObj.getResultCode())) {
                    Rows<GoodsInfo> data = goodsInfoResultObj.getData();
                    if (data != null && !ObjectUtils.isEmpty(data.getRows())) {
                        list.addAll(data.getRows());
                        mAdapter.setNewData(list);
                        pageNum++;
                        showSearchHistory(false);
                    } else {
                        showToast(R.string.no_more_data);
                    }
                } else {
                    showToast(goodsInfoResultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<Rows<GoodsInfo>> o, Exception e) {
                // Closes the dialog from onBefore and ends the load-more animation.
                hideProgressDialog();
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 添加搜索关键字
     */
    private void initZFlowLayout() {
        // Tags come newest first, at most ten, from getHistoryList.
        String[] strTags = getHistoryList();
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        // Cleared first because this runs again after every save, show and clear, and the tags
        // would otherwise pile up.
        zf_search.removeAllViews();
        for (int i = 0; i < strTags.length; i++) {
            // The first empty entry ends the whole method, so no tags after it are added. With
            // empty history getHistoryList gives one empty string, so the layout stays empty.
            if (ObjectUtils.isEmpty(strTags[i])) return;
            View view = getLayoutInflater().inflate(R.layout.item_search_keyword, null);
            TextView tv = view.findViewById(R.id.tv_content);
            tv.setText(strTags[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag click reruns the search with the tag's text but does not save it
                    // again; the panel is hidden only when a non-empty page arrives.
                    refresh(tv.getText().toString().trim());
                }
            });
            zf_search.addView(view, layoutParams);
        }
    }

    /**
     * 保存历史记录
     */
    private void save(String key) {
        String retStr = SPUtils.getInstance().getString(KfConstants.GOODS_SEARCH_HISTORY, "");
        // The leading comma makes the match whole-word. With stored "ab,c," and key "b", ",ab,c,"
        // does not contain ",b,", so "b," is appended. A key already stored is not moved to the
        // newest position.
        if (!("," + retStr).contains("," + key + ",")) {
            StringBuilder stringBuilder = new StringBuilder(retStr).append(key + ",");
            SPUtils.getInstance().put(KfConstants.GOODS_SEARCH_HISTORY, stringBuilder.toString());
        }
        initZFlowLayout();
    }

    /**
     * 显示或隐藏历史记录列表
     */
    private void showSearchHistory(boolean isShow) {
        ll_search_history.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Rebuilt on show so the tags include history saved since the last build.
            initZFlowLayout();
        }
    }

    /**
     * 获取历史记录（最新的在前，最多10条）
     */
    private String[] getHistoryList() {
        String retStr = SPUtils.getInstance().getString(KfConstants.GOODS_SEARCH_HISTORY, "");
        // split drops trailing empty strings, so "a,b," gives two entries, and an empty string
        // gives one empty entry.
        String[] strings = retStr.split(",");
        int length = strings.length;
        if (length == 0) return strings;
        // Keys are stored oldest first, so reading backwards puts the newest first. With 12
        // entries, indices 11 down to 2 are returned and the two oldest are left out.
        if (length > 10) {
            String[] strTags = new String[10];
            int j = 0;
            for (int i = strings.length - 1; i >= strings.length - 10; i--) {
                strTags[j++] = strings[i];
            }
            return strTags;
        }
        String[] strTags = new String[length];
        int j = 0;
        // Same reversal without a cap: stored "a,b,c" becomes c, b, a.
        for (int i = strings.length - 1; i >= 0; i--) {
            strTags[j++] = strings[i];
        }
        return strTags;
    }

    public void cleanHistory() {
        // Writing an empty string and rebuilding leaves the tag layout empty.
        SPUtils.getInstance().put(KfConstants.GOODS_SEARCH_HISTORY, "");
        initZFlowLayout();
    }

    @Override
    protected void onDestroy() {

        // Posts a CATEGORY_REFRESH event on the default EventBus each time this screen is
        // destroyed.
        EventBus.getDefault().post(new MsgEvent(MsgEvent.CATEGORY_REFRESH));

        super.onDestroy();
    }
}
