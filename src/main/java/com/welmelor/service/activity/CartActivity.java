/*
 * Shows the shopping cart as one flat list of store header rows and product rows, where the user
 * can check products, whole stores or everything, then either delete the checked items or go to
 * checkout. The store list from the server (cartList) is the source of truth: getCartList fetches
 * it, the check methods flip flags on it in place, and checkPrice rebuilds the flat adapter list
 * from it and recomputes the count, goods total and delivery fee. Quantity edits, deletions and
 * UPDATE_CART events all end by fetching the list again. The edit toggle switches the footer
 * between a product count with a delete button and a money total with a checkout button.
 */
package com.welmelor.service.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.CartAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CartMultipleItem;
import com.welmelor.service.entity.CartProduct;
import com.welmelor.service.entity.CartStore;
import com.welmelor.service.entity.GoodsOrderInfo;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.Utils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CartActivity extends BaseActivity {


    /**
     * Built only by goPay, then sent to the order screen as JSON.
     */
    private GoodsOrderInfo order;
    private SwipeRecyclerView rv;
    private TextView tv_edit, tv_price_num, tv_cart_pay;
    private ImageView iv_all_select;
    /**
     * Store list from the last successful fetch; checkProduct, checkSotre and checkAll change its
     * checked flags in place, and every redraw is derived from it.
     */
    private List<CartStore> cartList;
    private CartAdapter adapter;
    /**
     * Flat rows shared with the adapter: type 0 is a store header, type 1 a product. Click and
     * menu positions index straight into it, so it must match what the adapter shows.
     */
    private List<CartMultipleItem> list;
    /**
     * Number of checked products that are not invalid, counted by checkPrice.
     */
    private int num;
    /**
     * Checked goods total, rounded to two decimals by checkPrice.
     */
    private double money;
    /**
     * Sum of shipping fees, one per store that has at least one checked valid product.
     */
    private double deliveryMoney;


    /**
     * Select-all state: recomputed from store flags by checkProduct and checkSotre, toggled by
     * checkAll.
     */
    private boolean isAllChecked;

    /**
     * Edit mode decides the footer text and whether goPay deletes or checks out.
     */
    private boolean isEdit;
    /**
     * Overlay shown while a cart request runs and hidden in each request's onAfter.
     */
    private RelativeLayout rl_progress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart;
    }

    /**
     * Binds the views that initData's setup and the request callbacks use later.
     */
    @Override
    protected void initView() {
        rv = findViewById(R.id.rv_cart);
        tv_edit = findViewById(R.id.tv_title_right);
        tv_price_num = findViewById(R.id.tv_cart_num);
        tv_cart_pay = findViewById(R.id.tv_cart_pay);
        iv_all_select = findViewById(R.id.iv_cart_select);
        rl_progress = findViewById(R.id.rl_progress);
    }

    private void showProgress() {
        rl_progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rl_progress.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        cartList = new ArrayList<>();
        // The adapter must exist before the fetch, because the success callback rebuilds rows
        // through it.
        initRecyclerView();
        getCartList();
    }

    /**
     * Resets the totals and the select-all icon; with money at 0 the label reads "￥0.0", because a
     * double is appended to the text.
     */
    private void initCart() {
        isAllChecked = false;
        iv_all_select.setSelected(isAllChecked);

        num = 0;
        money = 0;
        deliveryMoney = 0.00;
        tv_price_num.setText("￥" + money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_title_right:
                edit();
                break;
            case R.id.iv_cart_select:
                checkAll();
                break;
            case R.id.tv_cart_pay:
                goPay();
                break;
        }
    }

    /**
     * 初始化 购物车列表
     */
    private void initRecyclerView() {
        // This one list instance is given to the adapter; updateList clears and refills it rather
        // than replacing it.
        list = new ArrayList<>();

        adapter = new CartAdapter(list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
                // Store header rows (type 0) have no cart id to delete.
                if (list.get(position).getItemType() != 1) return;

                int width = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.colorAccent)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });

        rv.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu();

                // direction is the swiped side and index is the menu item within it; the right
                // side has only the delete item at index 0.
                int direction = menuBridge.getDirection();
                int index = menuBridge.getPosition();

                // 左侧还是右侧菜单
                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    if (index == 0) {
                        // A product row's id is its cart entry id, which the delete request takes.
                        deleteCart(new int[]{list.get(position).getId()});
                    }
                }
            }
        });
        // Tapping a product opens its details by product id; tapping a store header does nothing.
        rv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                CartMultipleItem multipleItem = list.get(position);
                if (multipleItem.getItemType() == 1) {

                    // 如果商品无效, 只提示不跳转
                    if (Utils.isGoodsInvalid(multipleItem.getStatus())) {
                        ToastUtils.showShort(R.string.goods_is_invalid);
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(KfConstants.ID, multipleItem.getProductId());
                    ActivityUtils.startActivity(bundle, GoodsDetailActivity.class);
                }
            }
        });
        // Product checkboxes report a cart entry id and store checkboxes report a store id; both
        // paths end in checkPrice.
        adapter.setListener(new CartAdapter.OnCartItemListener() {
            @Override
            public void onCheckProduct(int itemId) {
                Timber.d("onCheckProduct: " + itemId);
                checkProduct(itemId);
            }

            @Override
            public void OnCheckShop(int itemId) {
                Timber.d("onCheckProduct: " + itemId);
                checkSotre(itemId);
            }
        });

        // A quantity change goes to the server first and the cart is fetched again only on
        // success.
        adapter.setCounterListener((productId, specId, quantity) -> editShoppingCart(productId, specId, quantity));
        rv.setAdapter(adapter);
    }

    /**
     * 刷新 购物车列表
     */
    private void updateList(List<CartStore> data) {
        // Rebuilds rows as each store header followed by its products; for store A with two
        // products and store B with none, the rows are [A, a1, a2, B].
        list.clear();

        for (CartStore store : data) {

            // 店铺
            CartMultipleItem multipleStore = new CartMultipleItem(0, store.getStoreName(), store.getStoreLogo(), store.getStoreId(), store.getStoreStatus(),
                    store.getShippingFee(), store.getStoreTime(), store.getSendDate(), store.getSendTimes());
            multipleStore.setChecked(store.isChecked());

            list.add(multipleStore);

            List<CartProduct> productList = store.getProducts();
            if (ObjectUtils.isEmpty(productList)) continue;
            for (CartProduct product : productList) {
                CartMultipleItem multipleProduct = new CartMultipleItem(1, product.getId(), product.getProductId(), product.getSpecId(), product.getProductName(),
                        product.getUnit(), product.getUnitValue(), product.getLogo(), product.getQuantity(), product.getPrice(), product.getStock(), product.getStatus());
                multipleProduct.setChecked(product.isChecked());
                multipleProduct.setEdit(product.isEdit());
                list.add(multipleProduct);
            }
        }
        // The same list instance is passed back so the adapter and the click listeners see
        // identical positions.
        adapter.setNewData(list);
    }

    /**
     * 查询购物车列表
     */
    private void getCartList() {
        KfApi.getCartList(this, new JsonCallback<ResultList<CartStore>>() {
            @Override
            public void onBefore(BaseRequest request) {
                // The edit button stays hidden until a fetch returns data.
                tv_edit.setVisibility(View.INVISIBLE);
                showProgress();

            }

            @Override
            public void onSuccess(ResultList<CartStore> result, Call call, Response response) {

                if (Utils.isState(result.getResultCode())) {
                    // On success the old stores are cleared; if the data is null the cart stays
                    // empty and the edit button stays hidden.
                    cartList.clear();
                    if (null != result.getData()) {
                        tv_edit.setVisibility(View.VISIBLE);
                        cartList = result.getData();
                    }
                    // Totals and the select-all icon are reset, then rows and totals are rebuilt
                    // from the server's checked flags.
                    initCart();
                    checkPrice();
                } else {
                    // On failure the previous cartList and rows are kept and only the message is
                    // shown.
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<CartStore> o, Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * 添加购物车通用接口
     *
     * @param productId 产品ID
     * @param specId    规格ID
     * @param quantity  加入数量
     */
    private void editShoppingCart(int productId, int specId, int quantity) {

        // The server takes the product, its spec and the new quantity; on success the whole cart
        // is fetched again.
        KfApi.editShoppingCart(this, productId, specId, quantity, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();

            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {

                if (Utils.isState(result.getResultCode())) {
                    getCartList();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * 删除购物车
     */
    private void deleteCart(int[] cartIds) {

        // Deletes one or more cart entries by id, then fetches the cart again so rows and totals
        // match the server.
        KfApi.deleteShoppingCart(this, cartIds, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();

            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {

                if (Utils.isState(result.getResultCode())) {
                    getCartList();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgress();
            }
        });
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Posts the category refresh before super.onDestroy, while the activity is still whole.
        EventBus.getDefault().post(new MsgEvent(MsgEvent.CATEGORY_REFRESH));
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent msg) {
        // Another screen can post UPDATE_CART to make this cart fetch again; it is handled on the
        // main thread.
        if (MsgEvent.UPDATE_CART == msg.action) {
            getCartList();
        }
    }

    /**
     * 重新计算价格
     */
    private void checkPrice() {
        // Rows are rebuilt first so the checkboxes show the new flags; isAllChecked is set by the
        // caller, not recomputed here.
        updateList(cartList);
        iv_all_select.setSelected(isAllChecked);

        money = 0;
        num = 0;
        deliveryMoney = 0.00;
        boolean isStoreFirstItem = false;

        for (CartStore store : cartList) {

            // Reset for each store so that its fee is added once, at its first checked valid
            // product. Example: fee 5 with checked items 3.5×2 and 10×1 gives num 2, money 17.0,
            // delivery 5.0.
            isStoreFirstItem = true;

            for (CartProduct product : store.getProducts()) {

                // 如果商品无效, 跳过该商品价格统计
                if (Utils.isGoodsInvalid(product.getStatus())) {
                    continue;
                }
                if (product.isChecked()) {
                    num++;
                    money += product.getPrice() * product.getQuantity();

                    if (isStoreFirstItem) {
                        isStoreFirstItem = false;
                        deliveryMoney += store.getShippingFee();
                    }
                }
            }
        }

        // Rounds to cents to drop floating-point residue: 0.1+0.2 is 0.30000000000000004, times
        // 100 rounds to 30, giving 0.3.
        money = Math.round(money * 100) / 100.00;
        deliveryMoney = Math.round(deliveryMoney * 100) / 100.00;
        updatePriceNum();
        Timber.d("checkPrice: " + money + ", " + num);
    }

    /**
     * 选中/取消选中 某个商品
     */
    private void checkProduct(int itemId) {

        // Starts from all-checked and clears it when any store ends up unchecked.
        isAllChecked = true;

        for (CartStore store : cartList) {
            // A store counts as checked only if all its products are checked, invalid ones
            // included; a store with no products stays checked.
            boolean isChecked = true;

            for (CartProduct product : store.getProducts()) {
                if (itemId == product.getId()) {
                    product.setChecked(!product.isChecked());
                }
                if (!product.isChecked()) {
                    isChecked = false;
                }
            }
            store.setChecked(isChecked);

            if (!store.isChecked()) {
                isAllChecked = false;
            }
        }
        checkPrice();
    }

    /**
     * 选中/取消选中 某店铺
     *
     * @param itemId id
     */
    private void checkSotre(int itemId) {

        // Toggles the matching store and forces its products to its new state; other stores keep
        // their flags but still decide select-all.
        isAllChecked = true;

        for (CartStore store : cartList) {

            if (itemId == store.getStoreId()) {
                store.setChecked(!store.isChecked());

                for (CartProduct product : store.getProducts()) {
                    product.setChecked(store.isChecked());
                }
            }
            if (!store.isChecked()) {
                isAllChecked = false;
            }
        }
        checkPrice();
    }

    /**
     * 选中/取消选中 全部
     */
    private void checkAll() {
        // Applies the new state to every store and product, invalid ones included; checkPrice
        // leaves invalid ones out of the totals.
        isAllChecked = !isAllChecked;

        for (CartStore store : cartList) {
            store.setChecked(isAllChecked);
            for (CartProduct product : store.getProducts()) {
                product.setChecked(isAllChecked);
            }
        }
        checkPrice();
    }

    /**
     * 编辑/完成 切换
     */
    private void edit() {
        isEdit = !isEdit;
        // In edit mode the title button reads "completed" and the pay button becomes delete.
        tv_edit.setText(isEdit ? R.string.completed : R.string.edit);
        tv_cart_pay.setText(isEdit ? R.string.delete : R.string.to_account);
        updatePriceNum();

        // Copies the edit flag onto every product so updateList can pass it to the rows.
        if (!ObjectUtils.isEmpty(cartList)) {
            for (CartStore store : cartList) {
                List<CartProduct> products = store.getProducts();
                if (ObjectUtils.isEmpty(products)) continue;
                for (CartProduct product : products) {
                    product.setEdit(isEdit);
                }
            }
        }
        updateList(cartList);
    }

    private void updatePriceNum() {
        // Edit mode shows the checked count and normal mode the money; both use string
        // concatenation, so 17.0 shows as "17.0".
        tv_price_num.setText(isEdit ? String.format(getString(R.string.string_num_product), num + "") : String.format(getString(R.string.string_money), money + ""));

    }

    /**
     * 删除购物车 前往结算
     */
    private void goPay() {

        // Edit mode collects the ids of all checked products, invalid ones included; with none
        // checked nothing is sent.
        if (isEdit) {
            List<Integer> list = new ArrayList<>();
            for (CartStore store : cartList) {
                for (CartProduct product : store.getProducts()) {
                    if (product.isChecked()) {
                        list.add(product.getId());
                    }
                }
            }
            if (list.size() > 0) {
                // Copied into an int array because deleteCart takes int[].
                int[] cartIds = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    cartIds[i] = list.get(i);
                }
                deleteCart(cartIds);
            }

        } else {
            order = new GoodsOrderInfo();
            boolean isGoodsChecked = false;

            // Stops at the first checked product that is not invalid; if none is found the tap
            // does nothing.
            for (CartStore store : cartList) {
                for (CartProduct product : store.getProducts()) {
                    if (Utils.isGoodsInvalid(product.getStatus())) {
                        continue;
                    }
                    if (product.isChecked()) {
                        isGoodsChecked = true;
                        break;
                    }
                }
                if (isGoodsChecked) {
                    break;
                }
            }
            // 如果没有可以结账的商品, 点击无反应
            if (!isGoodsChecked) {
                return;
            }

            // The full store list goes to the order, unchecked items included, together with the
            // num, money and delivery computed by the last checkPrice.
            order.setCartList(cartList);
            order.setNum(num);
            order.setOrderMoney(money);
            order.setDeliveryMoney(deliveryMoney);

            Bundle bundle = new Bundle();
            // The order travels as a JSON string under ORDER_UBB to GoodsOrderActivity.
            bundle.putString(KfConstants.ORDER_UBB, JsonConvert.toJson(order));
            ActivityUtils.startActivity(bundle, GoodsOrderActivity.class);
        }
    }
}
