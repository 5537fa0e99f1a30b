/*
 * Shows a two-level goods catalogue: a left list of top categories, a panel of sub-category chips
 * for the selected one, and a paged right list of goods for the chosen chip. initData wires both
 * lists and the refresh layout, then fetches categories; success fills the left list, builds the
 * chips and clicks the first chip, which sets typeId and loads page 1. Pull-to-refresh and
 * load-more both go through getGoodsList, which shares pageNum, goodsList and isLoading across
 * calls. Cart edits arrive as EventBus events on the main thread, call the cart API and reload
 * page 1 on success.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.CategoryLeftAdapter;
import com.welmelor.service.adapter.CategoryRightAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CategoryOne;
import com.welmelor.service.entity.CategoryTwo;
import com.welmelor.service.entity.GoodsInfo;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.ZFlowLayout;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class GoodsListActivity extends BaseActivity {

    private ImageView iv_all;
    private ZFlowLayout zf_goods;
    private MagicIndicator indicator;
    private SmartRefreshLayout srl;
    private RecyclerView rv_left;
    private RecyclerView rv_right;
    private RelativeLayout rl_progress;

    /**
     * Id of the selected chip, sent with every goods request; it stays null until setZFlowLayout's
     * default click sets it.
     */
    private String typeId;
    /**
     * True from onBefore to onAfter of a goods request; only the CATEGORY_REFRESH event reads it,
     * to skip a reload while one is running.
     */
    private boolean isLoading;
    private int pageNum = 0;
    /**
     * Position of the selected top category in categoryList; it starts at 0, matching setLeftData
     * marking item 0 as selected.
     */
    private int categoryOneIndex = 0;

    /**
     * Replaced by the server list in getGoodsCategory, so the adapter built on the empty list must
     * be handed the new one in setLeftData.
     */
    private List<CategoryOne> categoryList;
    private List<GoodsInfo> goodsList;
    private CategoryLeftAdapter leftAdapter;
    private CategoryRightAdapter rightAdapter;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list;
    }

    @Override
    protected void initView() {
        rv_left = (RecyclerView) findViewById(R.id.rv_goods_left);
        rv_right = (RecyclerView) findViewById(R.id.rv_goods_right);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        iv_all = (ImageView) findViewById(R.id.iv_goods_all);
        srl = (SmartRefreshLayout) findViewById(R.id.srl_goods);
        zf_goods = (ZFlowLayout) findViewById(R.id.zf_goods);
    }

    @Override
    protected void initData() {
        initLeftRecyclerView();
        initRightRecyclerView();
        initRefreshLayout();
        // Order matters: the adapters and listener must exist first, because the category success
        // path writes into leftAdapter and clicks a chip that calls getGoodsList.
        getGoodsCategory();
    }

    private void showProgress() {
        rl_progress.setVisibility(View.VISIBLE);
    }
    private void hideProgress() {
        rl_progress.setVisibility(View.GONE);
    }

    private void initRefreshLayout() {
        // One listener serves both gestures: refresh asks getGoodsList for page 1, load-more for
        // the page after those already loaded.
        srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getGoodsList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGoodsList(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_mid:
                ActivityUtils.startActivity(GoodsSearchActivity.class);
                break;
            case R.id.iv_goods_shopping_cart:
                ActivityUtils.startActivity(CartActivity.class);
                break;
            case R.id.ll_goods_all:
                showCategory();
                break;
            default: break;
        }
    }

    private void showCategory() {
        // isShow is true while the chip panel is hidden, and this call toggles it open or closed.
        boolean isShow = zf_goods.getVisibility() == View.GONE;
        zf_goods.setVisibility(isShow ? View.VISIBLE : View.GONE);
        iv_all.setImageResource(isShow ? R.drawable.ic_up : R.drawable.ic_down);
    }

    private void initLeftRecyclerView() {
        categoryList = new ArrayList<>();
        leftAdapter = new CategoryLeftAdapter(categoryList);
        rv_left.setLayoutManager(new LinearLayoutManager(mContext));
        MyDecoration decoration = new MyDecoration()
                .setColor(ContextCompat.getColor(this, R.color.gray_line1))
                .setDividerHeight(ConvertUtils.dp2px(1));
        rv_left.addItemDecoration(decoration);
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the row that is already selected does nothing. Tapping row 2 sets
                // categoryOneIndex to 2, flags only row 2 as selected, and rebuilds the chips from
                // row 2, whose default click reloads the goods.
                if (position != categoryOneIndex) {
                    categoryOneIndex = position;
                    for (int index = 0; index < categoryList.size(); index++) {
                        CategoryOne data = categoryList.get(index);
                        data.setSelect(index == position);
                    }
                    leftAdapter.notifyDataSetChanged();
                    setZFlowLayout(categoryList.get(categoryOneIndex).getSecondTypeVos());
                }
            }
        });
        rv_left.setAdapter(leftAdapter);
    }

    /**
     * Needs a non-empty categoryList because of get(0); the caller checks this. Each top category
     * gets an extra first chip whose id is the parent's own id, so that chip sends the parent id
     * as typeId.
     */
    private void setLeftData() {
        leftAdapter.setNewData(categoryList);
        categoryList.get(0).setSelect(true);
        for (CategoryOne one : categoryList) {
            one.getSecondTypeVos().add(0,
                    new CategoryTwo(true, getString(R.string.all), one.getId()));
        }
        setZFlowLayout(categoryList.get(categoryOneIndex).getSecondTypeVos());
    }

    private void setZFlowLayout(List<CategoryTwo> list) {
        // One params object with 3dp margins on every side is shared by all chips.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        int m = ConvertUtils.dp2px(3);
        params.setMargins(m, m, m,m);
        // Chips of the previous top category are cleared before the new ones are added.
        zf_goods.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final CategoryTwo categoryTwo = list.get(i);
            // An entry with an empty name ends the whole method, so it and every later entry get
            // no chip and the default click below is not reached.
            if (ObjectUtils.isEmpty(categoryTwo.getName())) return;
            View view = getLayoutInflater().inflate(R.layout.item_goods_keyword, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_content);
            tv.setText(categoryTwo.getName());
            // A chip click restyles all chips, stores this chip's id as typeId and reloads the
            // goods from page 1.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeZFlowLayout(v);
                    typeId = categoryTwo.getId();
                    getGoodsList(true);
                    Timber.d("onClick: ZFlowLayout tv");
                }
            });
            zf_goods.addView(view, params);
        }
        // select the first sub category by default
        zf_goods.getChildAt(0).performClick();
    }

    private void changeZFlowLayout(View v) {
        for (int i = 0; i < zf_goods.getChildCount(); i++) {
            // The cast holds only while each chip's root view is the TextView, since the inflated
            // item view itself is what gets added.
            TextView tv = (TextView) zf_goods.getChildAt(i);
            // Despite its name, clicked is true for every chip other than v. Those stay clickable
            // with theme text on white, while v turns unclickable with white text on red, so
            // tapping the selected chip again does nothing.
            boolean clicked = v != tv;
            tv.setClickable(clicked);
            tv.setTextColor(ContextCompat.getColor(mContext,
                    clicked ? R.color.theme_color : R.color.white));
            tv.setBackground(ContextCompat.getDrawable(mContext,
                    clicked ? R.drawable.whitebg_strokegrey_radius3 : R.drawable.redbg_strokegrey_radius3));
        }
    }

    private void initRightRecyclerView() {
        goodsList = new ArrayList<>();
        rightAdapter = new CategoryRightAdapter(goodsList);
        rv_right.setLayoutManager(new LinearLayoutManager(mContext));
        MyDecoration decoration = new MyDecoration()
                .setColor(ContextCompat.getColor(this, R.color.gray_line1))
                .setDividerHeight(ConvertUtils.dp2px(1));
        rv_right.addItemDecoration(decoration);
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter was built on goodsList and later given the same list, so an adapter
                // position indexes it directly.
                GoodsInfo info = goodsList.get(position);
                Timber.d("onItemClick: " + info.getName() + ", " + info.getId());
                Bundle bundle = new Bundle();
                // The goods id travels under KfConstants.ID to the detail screen.
                bundle.putInt(KfConstants.ID, info.getId());
                ActivityUtils.startActivity(bundle, GoodsDetailActivity.class);
            }
        });
        rv_right.setAdapter(rightAdapter);
    }

    private void getGoodsCategory() {
        KfApi.getGoodsCategory(this, new JsonCallback<ResultList<CategoryOne>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }
            @Override
            public void onSuccess(ResultList<CategoryOne> res, Call call, Response response) {
                // Utils.isState on the result code decides success; otherwise the server message
                // is shown. An empty category list shows data_except and leaves the left list
                // empty.
                if (Utils.isState(res.getResultCode())) {
                    if (!ObjectUtils.isEmpty(res.getData())) {
                        categoryList = res.getData();
                        setLeftData();
                    } else {
                        showToast(R.string.data_except);
                    }
                } else {
                    showToast(res.getMsg());
                }
            }
            @Override
            public void onAfter(ResultList<CategoryOne> res, Exception e) {
                // The progress overlay is hidden here rather than in onSuccess, so it also comes
                // down when the request fails.
                hideProgress();
            }
        });
    }

    private void getGoodsList(final boolean isRefresh) {
        // pageNum counts pages already loaded and load-more asks for pageNum + 1; a refresh asks
        // for page 1. After two non-empty pages it is 2, so load-more asks for page 3.
        KfApi.getGoodsList(this, typeId, isRefresh ? 1 : pageNum+1, new JsonCallback<ResultObj<Rows<GoodsInfo>>>() {
            @Override
            public void onBefore(BaseRequest request) {
                isLoading = true;
                showProgress();
            }
            @Override
            public void onSuccess(ResultObj<Rows<GoodsInfo>> res, Call call, Response response) {
                if (Utils.isState(res.getResultCode())) {
                    // Cleared and counted again only after a successful response, so a failed
                    // refresh keeps the current rows on screen and load-more goes on after them.
                    if (isRefresh) {
                        goodsList.clear();
                        pageNum = 0;
                    }
                    Rows<GoodsInfo> rows = res.getData();
                    // With no rows, pageNum stays as it is. A refresh still pushes the now-cleared
                    // list so the old goods disappear, while load-more only shows no_more_data.
                    if (ObjectUtils.isNotEmpty(rows) && ObjectUtils.isNotEmpty(rows.getRows())) {
                        pageNum++;
                        goodsList.addAll(rows.getRows());
                        rightAdapter.setNewData(goodsList);
                    } else {
                        if (isRefresh) rightAdapter.setNewData(goodsList);
                        else showToast(R.string.no_more_data);
                    }
                } else {
                    showToast(res.getMsg());
                }
            }
            @Override
            public void onAfter(ResultObj<Rows<GoodsInfo>> res, Exception e) {
                hideProgress();
                // The finish call must match the gesture that started the request so the refresh
                // header or load-more footer stops.
                if (isRefresh) srl.finishRefresh();
                else srl.finishLoadMore();
                isLoading = false;
                Timber.d("onAfter: " + pageNum);
            }
        });
    }

    /**
     * Both the add and the subtract events come here with the new count. On success UPDATE_CART is
     * posted for other subscribers, which goodsEvent itself ignores, and page 1 is reloaded to
     * show the new quantities.
     */
    private void editShoppingCart(int productId, int specId, int num) {
        KfApi.editShoppingCart(this, productId, specId, num, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }
            @Override
            public void onSuccess(ResultString res, Call call, Response response) {
                if (Utils.isState(res.getResultCode())) {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_CART));
                    getGoodsList(true);
                } else {
                    showToast(res.getMsg());
                }
            }
            @Override
            public void onAfter(ResultString res, Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * Takes an array of ids; goodsEvent passes a single one. Success reloads page 1 the same way
     * as editShoppingCart.
     */
    private void deleteCart(int[] arr) {
        KfApi.deleteShoppingCart(this, arr, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }
            @Override
            public void onSuccess(ResultString res, Call call, Response response) {
                if (Utils.isState(res.getResultCode())) {
                    getGoodsList(true);
                } else {
                    showToast(res.getMsg());
                }
            }
            @Override
            public void onAfter(ResultString res, Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * Delivered on the main thread, so the handlers below can touch views and start requests
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goodsEvent(MsgEvent event) {
        Timber.d("goodsEvent: " + event.action + ", " + event.i1 + ", " + event.i2 + ", " + event.i3);
        switch (event.action) {
            // i1, i2 and i3 map to editShoppingCart's productId, specId and num, in that order.
            case MsgEvent.CATEGORY_SUB_CART:
                editShoppingCart(event.i1, event.i2, event.i3);
                break;
            case MsgEvent.CATEGORY_ADD_CART:
                editShoppingCart(event.i1, event.i2, event.i3);
                break;
            case MsgEvent.CATEGORY_DELETE_CART:
                // The one id in i1 is wrapped into the array deleteCart expects.
                deleteCart(new int[]{event.i1});
                break;
            case MsgEvent.CATEGORY_REFRESH:
                // A refresh event is dropped while a goods request is running, so two overlapping
                // page-1 loads cannot both clear and fill goodsList.
                if (!isLoading) getGoodsList(true);
                break;
            default: break;
        }
    }
}
