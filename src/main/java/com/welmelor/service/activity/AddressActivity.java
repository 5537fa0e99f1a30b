/*
 * Lists the user's delivery addresses and lets each be set as default, edited or deleted through a
 * swipe menu on the right of its row. The list is loaded from the server when the screen starts
 * and reloaded after each change. A delete or default change reloads it from its own callback,
 * while an add or edit saved in AddAddressActivity posts a REFRESH_ADDRESS event that deviceEvent
 * receives on the main thread. When opened with the order flag, tapping a row posts that address's
 * consignee, phone and address text in an UPDATE_ORDER_ADDRESS event and closes the screen;
 * otherwise a tap does nothing.
 */
package com.welmelor.service.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.AddressAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Address;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地址
 */
public class AddressActivity extends BaseActivity {
    private SwipeRecyclerView rv_address;
    private AddressAdapter adapter;
    /**
     * Backs the adapter, and the positions reported by both click listeners index into it, so it
     * must be the same list the adapter is showing.
     */
    private List<Address> list;
    /**
     * True only when the bundle carries the order flag; it defaults to false, which turns off row
     * taps.
     */
    private boolean isOrder;

    @Override
    protected void initBundle(Bundle bundle) {
        isOrder = bundle.getBoolean(KfConstants.ORDER_UBB, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected boolean useEventBus() {
        // Opting into EventBus here is what lets deviceEvent receive the refresh events posted by
        // the add and edit screen.
        return true;
    }

    @Override
    protected void initView() {
        rv_address = findViewById(R.id.rv_address);

    }

    @Override
    protected void initData() {
        // The list and adapter must exist before the request is sent, because its callback clears
        // the list and calls adapter.setNewData.
        initRecyclerView();
        getAddressList();
    }

    private void initRecyclerView() {
        list = new ArrayList<>();
        adapter = new AddressAdapter(list);
        rv_address.setLayoutManager(new LinearLayoutManager(this));
        MyDecoration decoration = new MyDecoration()
                .setColor(ContextCompat.getColor(this, R.color.gray_line1))
                .setDividerHeight(ConvertUtils.dp2px(20));
        rv_address.addItemDecoration(decoration);

        rv_address.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // All three buttons share one width taken from the 70dp dimension and fill the
                // full row height.
                int dimension = getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
                SwipeMenuItem defaultItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.green_btn)
                        .setText(R.string.set_default)
                        .setTextColor(Color.WHITE)
                        .setWidth(dimension)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                // The order of the addMenuItem calls fixes the menu positions: 0 is set default, 1
                // is edit and 2 is delete, and the click handler below depends on these numbers.
                rightMenu.addMenuItem(defaultItem);

                SwipeMenuItem modifyItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.theme_color)
                        .setText(R.string.edit)
                        .setTextColor(Color.WHITE)
                        .setWidth(dimension)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(modifyItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                        .setBackground(R.color.colorAccent)
                        .setText(R.string.delete)
                        .setTextColor(Color.WHITE)
                        .setWidth(dimension)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                rightMenu.addMenuItem(deleteItem);
            }
        });

        rv_address.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // The menu is closed first, so the row slides back whichever action follows.
                menuBridge.closeMenu();

                int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

                // -1 为右侧菜单
                if (direction == -1) {
                    Address address = list.get(adapterPosition);
                    if (menuPosition == 0) {
                        // An address whose flag is already 1 only gets a toast, and no request is
                        // sent.
                        if (address.getIsDefault() == 1) {
                            showToast(R.string.is_default_address);
                        } else {
                            // The flag is set on the shared item before the request; the list is
                            // reloaded after it, even a failed one, so the flags shown are the
                            // server's.
                            address.setIsDefault(1);
                            modifyAddress(address);
                        }
                    } else if (menuPosition == 1) {
                        // The whole address goes over as JSON under the ADDRESS key, which
                        // AddAddressActivity parses to open in edit mode with the fields filled.
                        Bundle bundle = new Bundle();
                        bundle.putString(KfConstants.ADDRESS, JsonConvert.toJson(address));
                        ActivityUtils.startActivity(bundle, AddAddressActivity.class);
                    } else if (menuPosition == 2) {
                        // Only the id is sent, and on success the list is reloaded rather than the
                        // row being removed locally.
                        deleteAddress(address.getId());
                    }
                }
            }
        });

        rv_address.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Address address = list.get(position);
                // Outside order mode a tap on a row has no effect.
                if (isOrder) {
                    EventBus.getDefault().post(new MsgEvent(MsgEvent.UPDATE_ORDER_ADDRESS, address.getConsignee(), address.getMobile(), address.getAddress()));
                    finish();
                }
            }
        });
        rv_address.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_create_address:
                // No address is passed, so the add screen opens in create mode.
                ActivityUtils.startActivity(AddAddressActivity.class);
                break;
        }
    }

    private void getAddressList() {
        KfApi.getAddressList(this, new JsonCallback<ResultList<Address>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<Address> addressesList, Call call, Response response) {
                // A failed result code keeps the current rows and shows the server's message.
                if (Utils.isState(addressesList.getResultCode())) {
                    // An empty result empties the list and shows a toast.
                    if (!ObjectUtils.isEmpty(addressesList.getData())) {
                        // The field is pointed at the server's list so later position lookups read
                        // the same list the adapter shows; for example, with three addresses
                        // returned, a tap at position 2 reads the third.
                        list = addressesList.getData();
                    } else {
                        // The server returned no addresses, so the rows are cleared and a toast
                        // says there is no more data.
                        list.clear();
                        showToast(R.string.no_more_data);
                    }
                    // This hands the current list to the adapter in both cases above, so the rows
                    // always match the list field.
                    adapter.setNewData(list);
                } else {
                    showToast(addressesList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<Address> addressesList, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void deleteAddress(int id) {
        KfApi.deleteAddress(this, id, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // A successful delete reloads the whole list, so the removed row and any default
                // change both come from the server.
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);
                    getAddressList();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void modifyAddress(Address address) {
        KfApi.modifyAddress(this, address, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // Both results reload the list; only a failure also shows the server's message.
                if (Utils.isState(resultString.getResultCode())) {
                    getAddressList();
                } else {
                    showToast(resultString.getMsg());
                    // Reloaded so that the flag set before the request is the server's again.
                    getAddressList();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error also reloads the list, so the default flag set locally before
                // the request is replaced by the server's value.
                getAddressList();
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        int action = event.action;
        // 501：地址已新增或修改
        if (action == MsgEvent.REFRESH_ADDRESS) {
            // Adds and edits saved in AddAddressActivity both post this action, so either one
            // brings a fresh list here.
            getAddressList();
        }
    }
}
