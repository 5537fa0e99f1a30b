/*
 * Shows one tab of orders, chosen by the type and status in the fragment arguments, as a paged
 * pull-to-refresh list, and lets the user deliver or complete single orders and print or remind
 * orders one at a time or in batches. Rows come from KfApi.getOrderList into the shared list
 * behind OrderAdapter. Adapter callbacks and the bottom bar route actions through confirmation
 * dialogs to KfApi requests, whose success handlers show the result and, where needed, update
 * list. Batch mode is not a field but the hidden state of ll_batch_bottom, read by isBatch(), so
 * setBatch and cancelBatch must change that visibility before initBatch refreshes the rows. Orders
 * reminded today are kept in SessionCache as a JSON set of orderId-plus-deliveryTime keys, which
 * filters later batch reminds and marks rows as reminded.
 */
package com.welmelor.service.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.OrderAdapter;
import com.welmelor.service.base.BaseLazyFragment;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.entity.Order;
import com.welmelor.service.entity.OrderEntity;
import com.welmelor.service.entity.Printer;
import com.welmelor.service.entity.Result;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.BatchRemindDialog;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.ui.PrinterListDialog;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class OrderFragment extends BaseLazyFragment implements View.OnClickListener{
    /**
     * Values for batchType. BATCH_BOTH marks a tab that offers both print and remind, and onClick
     * narrows it to BATCH_PRINT or BATCH_REMIND once the user presses one of those buttons.
     */
    public static final int BATCH_PRINT = 1;
    public static final int BATCH_REMIND = 2;
    public static final int BATCH_BOTH = 3;
    /**
     * 0 means the tab has no batch actions. initBatchBottom first stores the tab's capability
     * here, and onClick later overwrites it with the chosen operation, which setBatch and
     * batchRemindOperation read.
     */
    private int batchType = 0;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private RelativeLayout ll_order_batch_parent;
    private ImageView iv_order_select_all;
    private TextView tv_order_select_all;
    private TextView tv_order_cancel;
    private LinearLayout ll_order_batch;
    private TextView tv_order_batch;
    private ImageView iv_order_batch;
    private LinearLayout ll_batch_bottom;
    private LinearLayout ll_order_print;
    private View devide_bottom;
    private LinearLayout ll_order_remind;

    private int pageNum = 1;
    private OrderAdapter adapter;
    /**
     * The one list behind the adapter: it is passed to OrderAdapter and to setNewData, and every
     * selection, reminder and removal method edits it in place and then notifies the adapter.
     */
    private List<Order> list = new ArrayList<>();
    private String type;
    private String status;
    /**
     * Set once in initBatchBottom and true only when batchType ended above 0; it gates both
     * isBatch() and the per-row setup of newly loaded pages.
     */
    private boolean isBatchFragment = false;
    /**
     * Also applied to the rows of each newly loaded page, so a select-all stays in effect after a
     * load-more.
     */
    private boolean isAllChecked = false;//是否全选

    /**
     * Stores type and state under the same keys that initBundle reads back into the type and
     * status fields.
     */
    public static OrderFragment newInstance(String type, String state) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putString(KfConstants.ORDER_TYPE, type);
        args.putString(KfConstants.ORDER_STATUS, state);
        fragment.setArguments(args);
        return fragment;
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
    protected void initBundle(Bundle bundle) {
        type = bundle.getString(KfConstants.ORDER_TYPE);
        status = bundle.getString(KfConstants.ORDER_STATUS);
        Timber.d("newInstance: " + type + ", " + status);
    }

    @Override
    protected void initView(View view) {
        mSmartRefreshLayout = view.findViewById(R.id.srl_order);
        mRecyclerView = view.findViewById(R.id.rv_order);
        ll_order_batch_parent = view.findViewById(R.id.ll_order_batch_parent);
        iv_order_select_all = view.findViewById(R.id.iv_order_select_all);
        iv_order_select_all.setOnClickListener(this);
        tv_order_select_all = view.findViewById(R.id.tv_order_select_all);
        tv_order_cancel = view.findViewById(R.id.tv_order_cancel);
        tv_order_cancel.setOnClickListener(this);
        ll_order_batch = view.findViewById(R.id.ll_order_batch);
        ll_order_batch.setOnClickListener(this);
        tv_order_batch = view.findViewById(R.id.tv_order_batch);
        iv_order_batch = view.findViewById(R.id.iv_order_batch);
        ll_batch_bottom = view.findViewById(R.id.ll_batch_bottom);
        ll_order_print = view.findViewById(R.id.ll_order_print);
        ll_order_print.setOnClickListener(this);
        devide_bottom = view.findViewById(R.id.devide_bottom);
        ll_order_remind = view.findViewById(R.id.ll_order_remind);
        ll_order_remind.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Sets isBatchFragment and the batch bar from type and status.
        initBatchBottom();
        // The adapter is built over list itself, so later edits to list appear once a notify or
        // setNewData call runs.
        adapter = new OrderAdapter(list, MsgEvent.ORDER_NORMAL);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // While rows show checkboxes, tapping a row does nothing instead of opening the
                // detail screen.
                if (isBatch()) return;
                Utils.toOrderDetailActivity(list.get(position), MsgEvent.ORDER_NORMAL);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Pull-down asks for page 1 and replaces the rows; pull-up appends the next page after the
        // ones already loaded.
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getOrderList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getOrderList(true);
            }
        });
        // Both row actions ask for confirmation in a dialog before any request is sent.
        adapter.setOnOrderOperationListener(new OrderAdapter.OnOrderOperationListener() {

            @Override
            public void onDelivery(final String id, final String circleId) {
                showDeliveryDialog(id, circleId);
            }

            @Override
            public void onComplete(final String id, final String circleId) {
                showCompleteDialog(id, circleId);
            }
        });
        adapter.setOnOrderRemindListener(new OrderAdapter.OnOrderRemindListener() {
            @Override
            public void onCheck(String orderId, String deliveryTime) {
                checkOne(orderId, deliveryTime);
            }

            @Override
            public void onPrint(String orderId, String deliveryTime) {
                // Collects every row with the same id and delivery time, normally one, so the
                // dialog reports that count. Unlike onRemind, this path does not check batch mode.
                List<OrderEntity> entities = new ArrayList<>();
                for (Order order : list) {
                    if (isSameOrderItem(orderId, deliveryTime, order))
                    {
                        entities.add(new OrderEntity(orderId, order.getDeliveryTime()));
                    }
                }
                showBatchDialog(entities, BATCH_PRINT);
            }

            @Override
            public void onRemind(String orderId, String deliveryTime) {
                // The single-row remind is ignored while batch mode is on, so it cannot run
                // alongside a batch selection.
                if (isBatch()) return;
                List<OrderEntity> entities = new ArrayList<>();
                for (Order order : list) {
                    if (isSameOrderItem(orderId, deliveryTime, order))
                    {
                        entities.add(new OrderEntity(orderId, order.getDeliveryTime()));
                    }
                }
                showBatchDialog(entities, BATCH_REMIND);
            }
        });
    }

    private void initBatchBottom() {
        // Fresh or service orders in confirm status, and group orders in undelivery status, get
        // both print and remind.
        if ((OrderConstants.TYPE_FRESH.equals(type) || OrderConstants.TYPE_SERVICE.equals(type)) && OrderConstants.STATUS_CONFIRM.equals(status) ||
                OrderConstants.TYPE_GROUP.equals(type) && OrderConstants.STATUS_UNDELIVERY.equals(status)
                ) {//打印+提醒
            batchType = BATCH_BOTH;
            ll_order_batch_parent.setVisibility(View.VISIBLE);
        } else if ((OrderConstants.TYPE_FRESH.equals(type) || OrderConstants.TYPE_SERVICE.equals(type) || OrderConstants.TYPE_GROUP.equals(type))
                && (OrderConstants.STATUS_DELIVERY.equals(status) || OrderConstants.STATUS_FINISH.equals(status))){//只打印
            ll_order_batch_parent.setVisibility(View.VISIBLE);
            ll_order_remind.setVisibility(View.GONE);
            devide_bottom.setVisibility(View.GONE);
            batchType = BATCH_PRINT;
        } else {
            // Any other type and status pair hides the batch bar and leaves batchType at 0, so
            // isBatchFragment becomes false.
            ll_order_batch_parent.setVisibility(View.GONE);
        }
        isBatchFragment = batchType > 0;
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_order_select_all == v.getId()) {//全选
            checkAll();
        } else if (R.id.tv_order_cancel == v.getId()) {//取消批量操作
            cancelBatch();
        } else if (R.id.ll_order_batch == v.getId()) {//批量操作
            batchRemindOperation();
        } else if (R.id.ll_order_print == v.getId()) {
            batchType = BATCH_PRINT;
            setBatch();
        } else if (R.id.ll_order_remind == v.getId()) {
            batchType = BATCH_REMIND;
            setBatch();
        }
    }

    private boolean isBatch() {
        // Batch mode holds only on tabs with batch actions and only while the bottom print/remind
        // bar is hidden, which setBatch does and cancelBatch undoes.
        return isBatchFragment && View.GONE == ll_batch_bottom.getVisibility();
    }

    private void batchRemindOperation() {
        // Print takes every checked row, while remind drops rows already reminded today. For
        // example, with three rows checked and one of them reminded earlier today, remind sends
        // two.
        List<OrderEntity> entities = batchType == BATCH_PRINT ? getBatchPrintList() : getBatchRemindList();
        // Any non-print type is checked against the remind list, so a selection made only of
        // already-reminded rows gets the same toast as an empty selection.
        if (batchType != BATCH_PRINT && getBatchRemindList().size() == 0) {
            showToast(R.string.not_batch_order);
            return;
        }
        if (entities.size() == 0) {
            showToast(R.string.not_batch_order);
        } else {
            showBatchDialog(entities, batchType);
        }
    }

    /**
     * 批量提醒的时候除去已提醒的
     */
    private List<OrderEntity> getBatchRemindList() {
        // Null when nothing was reminded today; the isEmpty check then lets every checked row
        // through.
        Set<String> stringList = getOldBatchRemindData();
        List<OrderEntity> entities = new ArrayList<>();
        for (Order order : list) {
            if (order.isChecked()
                    && (ObjectUtils.isEmpty(stringList)
                        || !stringList.contains(getOneRemindData(order.getId(), order.getDeliveryTime())))
                    ) {
                entities.add(new OrderEntity(order.getId(), order.getDeliveryTime()));
            }
        }
        return entities;
    }

    /**
     * 批量打印的时候要采集这些id
     */
    private List<OrderEntity> getBatchPrintList() {
        List<OrderEntity> entities = new ArrayList<>();
        for (Order order : list) {
            if (order.isChecked()) {
                entities.add(new OrderEntity(order.getId(), order.getDeliveryTime()));
            }
        }
        return entities;
    }

    /**
     * Asks before printing (operation BATCH_PRINT) or reminding (any other) the given orders: a
     * row's printer icon prints and its remind button reminds, whatever the tab's batchType.
     */
    private void showBatchDialog(final List<OrderEntity> entities, final int operation) {
        final BatchRemindDialog dialog = new BatchRemindDialog(mContext);
        // The title is the operation's label, and the content is filled with the row count and
        // that same label.
        String msg = StringUtils.getString(operation == BATCH_PRINT ? R.string.batch_print : R.string.batch_remind);
        dialog.setTitleMsg(msg);
        dialog.setContent(String.format(StringUtils.getString(R.string.string_order_batch), entities.size(), msg));
        dialog.setConfirmClickListener(new BatchRemindDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // Print first looks up printers while remind is sent at once; the dialog closes
                // right after the request starts, not after it answers.
                if (operation == BATCH_PRINT) {
                    getPrinterList(entities);
                } else {
                    batchRemindOrder(entities);
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * 取消批量操作
     */
    private void cancelBatch() {
        // Showing the bottom bar again ends batch mode, so initBatch below hides the checkboxes
        // and clears every check.
        ll_batch_bottom.setVisibility(View.VISIBLE);
        initBatch();
    }

    /**
     * 开始批量操作
     */
    private void setBatch() {
        // Hiding the bottom bar is what turns batch mode on; it must come before initBatch, whose
        // isBatch() call reads this visibility.
        ll_batch_bottom.setVisibility(View.GONE);
        // Print gets the printer label and icon; any other batchType gets the remind label and
        // icon.
        tv_order_batch.setText(BATCH_PRINT == batchType ? R.string.batch_print : R.string.batch_remind);
        iv_order_batch.setBackgroundResource(BATCH_PRINT == batchType ? R.drawable.ic_printer_white : R.drawable.ic_batch_white);
        initBatch();
    }

    private void initBatch() {
        // Resets select-all and every row's check, and sets each row's checkbox visibility from
        // the current batch mode.
        isAllChecked = false;
        iv_order_select_all.setSelected(false);

        for (Order order : list) {
            order.setShowCheckButton(isBatch());
            order.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 选中其中一项时
     */
    private void checkOne(String orderId, String deliveryTime) {
        // Starts as true and turns false at the first row still unchecked after the toggle, so the
        // select-all icon tracks whether every row is checked. For example, with two of three rows
        // checked, checking the third leaves it true and selects the icon.
        isAllChecked = true;
        for (Order order : list) {
            if (isSameOrderItem(orderId, deliveryTime, order)) {
                order.setChecked(!order.isChecked());
            }
            if (!order.isChecked()) {
                isAllChecked = false;
            }
        }
        adapter.notifyDataSetChanged();
        iv_order_select_all.setSelected(isAllChecked);
    }

    /**
     * 是否是同一个订单选项
     */
    private boolean isSameOrderItem(String orderId, String deliveryTime, Order order) {
        // Rows match only when both id and delivery time are equal, so two rows sharing an id but
        // with different delivery times are told apart. orderId and deliveryTime must not be null.
        return orderId.equals(order.getId()) && deliveryTime.equals(order.getDeliveryTime());
    }

    /**
     * 全选
     */
    private void checkAll() {
        // Toggles rather than sets: a second tap unchecks every row.
        isAllChecked = !isAllChecked;
        for (Order order : list) {
            order.setChecked(isAllChecked);
        }
        adapter.notifyDataSetChanged();
        iv_order_select_all.setSelected(isAllChecked);
    }

    @Override
    protected void loadLazyData() {
        refresh();
    }

    private void refresh() {
        // Scrolls to the top, then autoRefresh shows the pull-down indicator and fires onRefresh,
        // which loads page 1.
        mRecyclerView.scrollToPosition(0);
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * 移除订单，列表为空时重新加载
     */
    private void reload(String id) {
        Timber.d("reload: " + id);
        // Removes only the first row with this id, whatever its delivery time; when that empties
        // the list, page 1 is fetched again instead of showing an empty screen.
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                list.remove(i);
                break;
            }
        }
        if (ObjectUtils.isEmpty(list))
            getOrderList(true);
        else
            adapter.notifyDataSetChanged();
    }

    private void getOrderList(boolean isRefresh) {
        // pageNum counts pages already loaded, and load-more asks for pageNum + 1; refresh asks
        // for page 1. It only grows when a page returns rows, so after an empty load-more the
        // same page is requested again. For example, a refresh loads page 1 and sets pageNum to
        // 1, and the next load-more asks for page 2.
        KfApi.getOrderList(this, "", isRefresh ? 1 : pageNum + 1, type, status, new JsonCallback<ResultObj<Rows<Order>>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultObj<Rows<Order>> rowsResultObj, Call call, Response response) {
                // A failing result code leaves list and pageNum unchanged and only shows the
                // server's message.
                if (Utils.isState(rowsResultObj.getResultCode())) {
                    // The old rows are cleared and pages counted again only after a successful
                    // response, so a failed refresh keeps them on screen and load-more after them.
                    if (isRefresh) {
                        list.clear();
                        pageNum = 0;
                    }
                    Rows<Order> rows = rowsResultObj.getData();
                    if (ObjectUtils.isNotEmpty(rows) && ObjectUtils.isNotEmpty(rows.getRows())) {
                        pageNum++;
                        List<Order> orders = rows.getRows();
                        // On batch-capable tabs, new rows take the current checkbox visibility and
                        // select-all state, and are marked reminded when their key is in today's
                        // stored set.
                        if (isBatchFragment) {
                            Set<String> stringList = getOldBatchRemindData();
                            for (Order order : orders) {
                                order.setShowCheckButton(isBatch());
                                order.setChecked(isAllChecked);
                                if (ObjectUtils.isNotEmpty(stringList) &&
                                        stringList.contains(getOneRemindData(order.getId(), order.getDeliveryTime()))) {
                                    order.setReminded(true);
                                }
                            }
                        }

                        list.addAll(orders);
                        adapter.setNewData(list);
                    } else {
                        // An empty refresh still calls setNewData on the now empty list so old
                        // rows disappear; an empty load-more only reports that there is no more
                        // data.
                        if (isRefresh)
                            adapter.setNewData(list);
                        else
                            showToast(R.string.no_more_data);
                    }
                } else {
                    showToast(rowsResultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<Rows<Order>> o, Exception e) {
                // Stops the indicator that matches the request kind, then hides the progress bar.
                if (isRefresh)
                    mSmartRefreshLayout.finishRefresh();
                else
                    mSmartRefreshLayout.finishLoadMore();
                hideProgressBar();
            }
        });
    }

    /**
     * 获取今天批量提醒的key集合
     */
    private Set<String> getOldBatchRemindData() {
        Set<String> stringList = null;
        // The stored set counts only when its save time falls on today, so reminders from an
        // earlier day are ignored; otherwise null is returned and callers must allow for it.
        if (Utils.isSameDay(SessionCache.get().getRemindBatchTime(), new Date().getTime())) {
            stringList = JsonConvert.fromJson(SessionCache.get().getRemindBatchString(), new TypeToken<Set<String>>(){}.getType());
        }
        return stringList;
    }

    /**
     * Kept in a field so the printer listener below can dismiss the dialog it belongs to; each
     * call to showPrintListDialog replaces it.
     */
    private PrinterListDialog dialog;
    /**
     * 获取打印机列表成功的回调
     */
    private void showPrintListDialog(final List<OrderEntity> entities, List<Printer> printers) {
        dialog = new PrinterListDialog(mContext);
        dialog.setOnClickListener(new PrinterListDialog.OnClickListener() {
            @Override
            public void onClick(Printer printer) {
                // Picking a printer prints and closes the dialog; setting a default only sends
                // that choice and leaves the dialog open.
                batchPrintOrder(entities, printer);
                dialog.dismiss();
            }

            @Override
            public void setDef(Printer printer) {
                setDefPrinter(printer);
            }
        });
        dialog.show();
    }

    /**
     * 设置默认打印机
     */
    private void setDefPrinter(Printer def) {
        // Sends only the printer's serial number; nothing in the list or the dialog is changed
        // here.
        KfApi.putPrinter(this, def.getPrintSn(), new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressBar();
            }
        });
    }

    /**
     * 确定批量打印
     */
    private void batchPrintOrder(List<OrderEntity> entities, Printer printer) {
        // The tab's status travels with the entities; on success cancelBatch leaves batch mode and
        // clears the checks.
        KfApi.batchPrintOrder(this, printer.getPrintSn(), status, entities, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.success);
                    cancelBatch();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressBar();
            }
        });
    }

    /**
     * 批量打印，如果只有一份打印机，直接开始打印
     */
    private void getPrinterList(final List<OrderEntity> entities) {
        KfApi.getPrinterList(this, new JsonCallback<ResultList<Printer>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(ResultList<Printer> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    List<Printer> printerList = resultList.getData();
                    if (!ObjectUtils.isEmpty(printerList)) {
                        // No printers shows a toast, one printer prints straight away without
                        // asking, and two or more open the chooser.
                        if (printerList.size() == 1) {
                            batchPrintOrder(entities, printerList.get(0));
                        } else
                            showPrintListDialog(entities, resultList.getData());
                    } else {
                        showToast(R.string.not_add_printer);
                    }
                } else {
                    showToast(resultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<Printer> resultList, Exception e) {
                hideProgressBar();
            }
        });

    }

    /**
     * 批量提醒
     */
    private void batchRemindOrder(final List<OrderEntity> entities) {
        KfApi.batchRemindOrder(this, entities, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(Result o, Call call, Response response) {
                if (Utils.isState(o.getResultCode())) {
                    // A custom layout is shown as the success toast instead of a plain text
                    // message.
                    ToastUtils.make().show(View.inflate(mContext, R.layout.toast_remind_success, null));
                    // Keys of the just-reminded rows are merged with today's earlier keys and
                    // saved with the current time, so the set grows through the day and starts
                    // over on the first save of a new day.
                    Set<String> stringList = new HashSet<>();
                    for (OrderEntity entity : entities) {
                        stringList.add(getOneRemindData(entity.getOrderId(), entity.getDeliveryTime()));
                    }
                    Set<String> oldList = getOldBatchRemindData();
                    if (ObjectUtils.isNotEmpty(oldList)) {
                        stringList.addAll(oldList);
                    }
                    SessionCache.get().setRemindBatchTime(new Date().getTime());
                    SessionCache.get().setRemindBatchString(JsonConvert.toJson(stringList));

                    // Marks every row in list whose key was saved; cancelBatch then notifies the
                    // adapter so the marks appear.
                    for (Order order : list) {
                        if (stringList.contains(getOneRemindData(order.getId(), order.getDeliveryTime()))) {
                            order.setReminded(true);
                        }
                    }

                    Timber.d("onSuccess: " + SessionCache.get().getRemindBatchTime() + ", " + SessionCache.get().getRemindBatchString());
                    cancelBatch();
                } else {
                    showToast(o.getMsg());
                }
            }

            @Override
            public void onAfter(Result o, Exception e) {
                hideProgressBar();
            }
        });
    }

    /**
     * The key is the two strings joined with nothing between; for example order "A1" with delivery
     * time "T2" gives "A1T2". Saving and every lookup must build it the same way.
     */
    private String getOneRemindData(String orderId, String deliveryTime) {
        return orderId + deliveryTime;
    }

    private void showCompleteDialog(final String id, final String circleId) {
        // On confirm the finish request starts and the dialog closes; on success reload drops the
        // order from this tab.
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setContentMessage(mContext.getString(R.string.are_your_sure_complete));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                completOrder(id, circleId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeliveryDialog(final String id, final String circleId) {
        // Same flow as showCompleteDialog but for delivery: on confirm the request starts, and
        // success removes the order from this tab.
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setContentMessage(mContext.getString(R.string.are_your_sure_deliver));
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                deliverGoods(id, circleId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 完成订单
     */
    private void completOrder(String id, String circleId) {
        KfApi.finishOrder(this, id, circleId, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(Result o, Call call, Response response) {
                // The order leaves this tab's list through reload before the success toast.
                if (Utils.isState(o.getResultCode())) {
                    reload(id);
                    showToast(R.string.operate_success);
                } else {
                    showToast(o.getMsg());
                }
            }

            @Override
            public void onAfter(Result o, Exception e) {
                hideProgressBar();
            }
        });
    }

    /**
     * 配送订单
     */
    private void deliverGoods(String id, String circleId) {
        KfApi.deliverGoods(this, id, circleId, new JsonCallback<Result>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressBar();
            }

            @Override
            public void onSuccess(Result o, Call call, Response response) {
                if (Utils.isState(o.getResultCode())) {
                    // As with completion, a successful delivery removes the row through reload,
                    // which refetches page 1 if nothing is left.
                    reload(id);
                    showToast(R.string.operate_success);
                } else {
                    showToast(o.getMsg());
                }
            }

            @Override
            public void onAfter(Result o, Exception e) {
                hideProgressBar();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent event) {
        Timber.d("deviceEvent: " + event.toString());
        // Refreshes only for normal-order reload events whose s1 equals this tab's type and whose
        // s2 is contained in this tab's status; the status test is a substring match, not
        // equality.
        if (MsgEvent.ORDER_NORMAL == event.i1 &&
                type.equals(event.s1) && status.contains(event.s2) &&
                MsgEvent.ORDER_RELOAD == event.action) {
            refresh();
        }
    }
}
