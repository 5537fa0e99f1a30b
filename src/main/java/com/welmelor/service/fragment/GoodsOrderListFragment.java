/*
 * Shows a paged list of goods orders for one order type in a pull-to-refresh RecyclerView.
 * newInstance puts the type in the arguments and initBundle reads it back. initData uses the views
 * found by initView to wire the adapter, the divider, the click-to-detail handler and the refresh
 * and load-more listeners, which both call getGoodsOrderList. Lazy loading, or a matching update
 * event delivered on the main thread, calls refresh(), which starts the same refresh path. Replies
 * add rows to the list shared with the adapter, and onAfter stops whichever indicator the request
 * started.
 */
package com.welmelor.service.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.GoodsOrderListAdapter;
import com.welmelor.service.base.BaseLazyFragment;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.GoodsOrder;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class GoodsOrderListFragment extends BaseLazyFragment {

    private int pageNum = 1;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private GoodsOrderListAdapter adapter;
    /**
     * The same list instance is given to the adapter and read by the click handler, so a clicked
     * position indexes straight into it.
     */
    private List<GoodsOrder> list = new ArrayList<>();
    /**
     * Set from the arguments in initBundle and sent with every request. deviceEvent also matches
     * it against event.s1 to decide whether an update concerns this list.
     */
    private String orderType;

    /**
     * Passing the type through the arguments Bundle rather than a constructor lets Android restore
     * it when it recreates the fragment.
     */
    public static GoodsOrderListFragment newInstance(String orderType) {
        GoodsOrderListFragment fragment = new GoodsOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.ORDER_TYPE, orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        orderType = bundle.getString(KfConstants.ORDER_TYPE);
        Timber.d("newInstance: " + orderType);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView(View view) {
        mSmartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.srl_order);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_order);
    }

    @Override
    protected void initData() {
        adapter = new GoodsOrderListAdapter(list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The 10dp gap goes through dp2px, so the divider keeps the same physical height on
        // screens of any density.
        MyDecoration decoration = new MyDecoration().setColor(ContextCompat.getColor(mContext, R.color.divider_line))
                .setDividerHeight(ConvertUtils.dp2px(10));
        mRecyclerView.addItemDecoration(decoration);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Utils.toGoodsOrderDetailActivity(list.get(position));
            }
        });
        mRecyclerView.setAdapter(adapter);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getGoodsOrderList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getGoodsOrderList(true);
            }
        });
    }

    @Override
    protected void loadLazyData() {
        // The first load goes through refresh(), so it uses the same page-1 path and indicator
        // handling as a pull-down.
        refresh();
    }

    private void refresh() {
        // Scrolling to the top first keeps the refresh header in view. autoRefresh then fires
        // onRefresh, which calls getGoodsOrderList(true).
        mRecyclerView.scrollToPosition(0);
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * pageNum counts pages already loaded, and load-more asks for pageNum + 1. For example,
     * with 2 pages loaded, load-more asks for page 3. A refresh asks for page 1.
     */
    private void getGoodsOrderList(final boolean isRefresh) {
        KfApi.getGoodsOrderList(this, orderType, isRefresh ? 1 : pageNum + 1, new JsonCallback<ResultObj<Rows<GoodsOrder>>>() {
            @Override
            public void onBefore(BaseRequest request) {
                Timber.d("onBefore: " + pageNum);
            }

            @Override
            public void onSuccess(ResultObj<Rows<GoodsOrder>> obj, Call call, Response response) {
                // Only a result code that Utils.isState accepts changes the list; for any other
                // code the list stays as it is and the reply's message is shown.
                if (Utils.isState(obj.getResultCode())) {
                    if (isRefresh) {
                        // Old rows are cleared and pages counted again only after a successful
                        // reply, so a failed refresh leaves the current items and their count.
                        list.clear();
                        pageNum = 0;
                    }
                    Rows<GoodsOrder> data = obj.getData();
                    // pageNum rises only when rows arrive. For example, with 3 pages loaded, an
                    // empty load-more leaves pageNum at 3, so the next load-more asks for page 4
                    // again.
                    if (ObjectUtils.isNotEmpty(data) && ObjectUtils.isNotEmpty(data.getRows())) {
                        pageNum++;
                        list.addAll(data.getRows());
                        // The adapter already holds this list, and passing it again makes it
                        // redraw with the rows just added.
                        adapter.setNewData(list);
                    } else {
                        if (isRefresh) {
                            // An empty refresh still hands over the now-cleared list so the old
                            // rows disappear from the screen.
                            adapter.setNewData(list);
                        } else {
                            showToast(R.string.no_more_data);
                        }
                    }
                } else {
                    showToast(obj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<Rows<GoodsOrder>> obj, Exception e) {
                Timber.d("onAfter: " + pageNum);
                // The indicator to stop is chosen by isRefresh, not by the reply, so it matches
                // whatever this request started.
                if (isRefresh) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so refresh() can touch the views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        Timber.d("deviceEvent: " + event.toString());
        // Events for another order type are ignored, so only the tab whose list changed reloads.
        if (event.action == MsgEvent.UPDATE_ORDER_LIST && orderType.equals(event.s1)) {
            refresh();
        }
    }

}
