/*
 * Searches orders by keyword, shows the results page by page and lets the user complete, deliver
 * or batch-remind orders. Only load-more is enabled. search() trims the typed text, stores it as
 * searchKey, appends it to the saved history, then refresh() clears the list and sets pageNum to
 * 0, so getOrderList asks for page pageNum + 1. Each loaded page marks orders as reminded when
 * their id and delivery time appear in the batch-remind data cached in SessionCache, and
 * batchRemindOrder adds to that cache. After a complete or deliver call, or an ORDER_RELOAD event
 * aimed at this screen, reload drops the order locally and re-queries only when nothing is left.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.OrderAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Order;
import com.welmelor.service.entity.OrderEntity;
import com.welmelor.service.entity.Result;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.Rows;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.BatchRemindDialog;
import com.welmelor.service.ui.CommonDialog;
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

public class SearchActivity extends BaseActivity {

	private EditText et_search;
	private SmartRefreshLayout mSmartRefreshLayout;
	private RecyclerView mRecyclerView;
	private OrderAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter and is only mutated in place (clear, addAll,
	 * remove), so the adapter always sees current data.
	 */
	private List<Order> list = new ArrayList<>();

	/**
	 * Count of pages loaded for the current key; 0 means none. After two successful loads it is 2
	 * and the next load-more requests page 3.
	 */
	private int pageNum;
	/**
	 * Key sent with every page request; it comes from the bundle and is then replaced by each
	 * accepted search(), not read from the text field on load-more.
	 */
	private String searchKey;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	protected boolean useEventBus() {
		return true;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		// Defaults to an empty string when the extra is missing; search() then returns early and
		// nothing is loaded.
		searchKey = bundle.getString(KfConstants.SEARCH_KEY, "");
	}

	@Override
	protected void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_search);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_search);
	}

	@Override
	protected void initData() {
		et_search.setText(searchKey);
		// Focus is re-enabled on every touch, and returning false lets the EditText still handle
		// the touch itself (cursor, keyboard).
		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				return false;
			}
		});

		initRecyclerView();
		// Runs the first search with the key from the bundle, already placed in the text field
		// above.
		search();
	}

	private void initRecyclerView() {
		// 202: source page code for the search screen
		mAdapter = new OrderAdapter(list, MsgEvent.ORDER_SEARCH);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_divider_rv));
		mRecyclerView.addItemDecoration(divider);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// position indexes list directly, which is valid because list is the adapter's own
				// data.
				Utils.toOrderDetailActivity(list.get(position), MsgEvent.ORDER_SEARCH);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
		// Pull-to-refresh is off; a new search starts only from the title search button or the
		// initial search().
		mSmartRefreshLayout.setEnableRefresh(false);
		mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				getOrderList();
			}
		});
		mAdapter.setOnOrderOperationListener(new OrderAdapter.OnOrderOperationListener() {
			@Override
			public void onComplete(String id, String cycleOrderId) {
				showCompleteDialog(id, cycleOrderId);
			}

			@Override
			public void onDelivery(String id, String cycleOrderId) {
				showDeliveryDialog(id, cycleOrderId);
			}
		});
		mAdapter.setOnOrderRemindListener(new OrderAdapter.OnOrderRemindListener() {
			@Override
			public void onRemind(final String id, String deliveryTime) {
				Timber.d("onRemind: " + id + ", " + deliveryTime);
				final List<OrderEntity> entityList = new ArrayList<>();
				// Gathers every loaded order that Utils.isSameOrderItem matches against the
				// clicked id and delivery time; each entry keeps the clicked id but that order's
				// own delivery time. The dialog then shows how many were gathered.
				for (Order order : list) {
					if (Utils.isSameOrderItem(id, deliveryTime, order)) {
						entityList.add(new OrderEntity(id, order.getDeliveryTime()));
					}
				}
				showBatchDialog(entityList);
			}

			@Override
			public void onCheck(String id, String deliveryTime) {
			}

			@Override
			public void onPrint(String id, String deliveryTime) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_title_left) {
			finish();
		} else if (id == R.id.tv_title_search) {
			search();
		}
	}

	/**
	 * Clearing and notifying before the request removes old results at once; pageNum = 0 makes the
	 * next request ask for page 1.
	 */
	private void refresh() {
		list.clear();
		mAdapter.notifyDataSetChanged();
		pageNum = 0;
		getOrderList();
	}

	private void search() {
		String s = et_search.getText().toString().trim();
		// Blank input is ignored, leaving the current key, history and results unchanged.
		if (ObjectUtils.isEmpty(s)) {
			return;
		}
		searchKey = s;
		save(s);
		refresh();
	}

	private void showBatchDialog(final List<OrderEntity> entity) {
		final BatchRemindDialog dialog = new BatchRemindDialog(mContext);
		// The number of matched orders is converted to a string before being formatted into the
		// message.
		dialog.setContent(String.format(StringUtils.getString(R.string.String_dialog_batch_remind), entity.size() + ""));
		dialog.setConfirmClickListener(new BatchRemindDialog.OnConfirmClickListener() {
			@Override
			public void onConfirmClick() {
				batchRemindOrder(entity);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void batchRemindOrder(final List<OrderEntity> entity) {
		KfApi.batchRemindOrder(this, entity, new JsonCallback<Result>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(Result result, Call call, Response response) {
				if (Utils.isState(result.getResultCode())) {
					ToastUtils.make().show(View.inflate(SearchActivity.this, R.layout.toast_remind_success, null));

					// Builds one key per reminded order with Utils.getOneRemindData and merges in
					// the keys already cached, so earlier reminders are kept; the merged set is
					// then stored as JSON together with the current time.
					Set<String> set = new HashSet<>();
					for (OrderEntity orderEntity : entity) {
						set.add(Utils.getOneRemindData(orderEntity.getOrderId(), orderEntity.getDeliveryTime()));
					}

					Set<String> oldSet = Utils.getOldBatchRemindData();
					if (ObjectUtils.isNotEmpty(oldSet)) {
						set.addAll(oldSet);
					}
					SessionCache.get().setRemindBatchTime(new Date().getTime());
					SessionCache.get().setRemindBatchString(JsonConvert.toJson(set));

					// Flags matching rows at once, even though refresh() below reloads them and
					// getOrderList flags them again from the cache.
					for (Order order : list) {
						if (set.contains(Utils.getOneRemindData(order.getId(), order.getDeliveryTime()))) {
							order.setReminded(true);
						}
					}

					Timber.d("onSuccess: " + SessionCache.get().getRemindBatchTime() + ", " + SessionCache.get().getRemindBatchString());
					refresh();
				} else {
					showToast(result.getMsg());
				}
			}

			@Override
			public void onAfter(Result result, Exception e) {
				hideProgressDialog();
			}
		});
	}

	private void getOrderList() {
		// Always requests the page after the last loaded one, for the stored searchKey.
		KfApi.getOrderList(this, searchKey, pageNum + 1, "", "", new JsonCallback<ResultObj<Rows<Order>>>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultObj<Rows<Order>> result, Call call, Response response) {
				if (Utils.isState(result.getResultCode())) {
					Rows<Order> data = result.getData();
					// A null or empty page is treated as the end: pageNum does not advance, so the
					// next load-more asks for the same page again.
					if (data != null && !ObjectUtils.isEmpty(data.getRows())) {
						List<Order> tempList = data.getRows();

						//获取本地缓存的批量提醒的数据
						Set<String> batchRemindDate = Utils.getOldBatchRemindData();
						for (Order order : tempList) {
							// An order is flagged only when the cache is non-empty and holds that
							// order's id plus delivery time key.
							if (ObjectUtils.isNotEmpty(batchRemindDate) && batchRemindDate.contains(Utils.getOneRemindData(order.getId(), order.getDeliveryTime()))) {
								order.setReminded(true);
							}
						}

						list.addAll(tempList);
						// The rows have already been appended to list; setNewData gets that same
						// object back.
						mAdapter.setNewData(list);
						pageNum++;
					} else {
						showToast(R.string.no_more_data);
					}
				} else {
					showToast(result.getMsg());
				}
			}

			@Override
			public void onAfter(ResultObj<Rows<Order>> result, Exception e) {
				hideProgressDialog();
				// Closes the load-more footer whether or not rows were added.
				mSmartRefreshLayout.finishLoadMore();
			}
		});
	}

	private void save(String s) {
		// History is one string of comma-terminated entries, and a new key is appended only when
		// the old string does not already contain it.
		String old = SPUtils.getInstance().getString(KfConstants.SEARCH_HISTORY, "");
		if (!old.contains(s)) {
			SPUtils.getInstance().put(KfConstants.SEARCH_HISTORY, new StringBuilder(old).append(s + ",").toString());
		}
	}

	private void reload(String orderId) {
		Timber.d("reload: " + orderId);
		// Only the first order with a matching id is removed; break stops the scan because the
		// indexes shift after a removal.
		for (int i = 0; i < list.size(); i++) {
			if (orderId.equals(list.get(i).getId())) {
				list.remove(i);
				break;
			}
		}
		// When the last visible order is gone, the search is re-run from page 1 instead of showing
		// an empty screen.
		if (ObjectUtils.isEmpty(list)) {
			refresh();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showCompleteDialog(final String id, final String cycleOrderId) {
		final CommonDialog dialog = new CommonDialog(mContext);
		dialog.setContentMessage(mContext.getString(R.string.are_your_sure_complete));
		dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
			@Override
			public void onConfirmClick() {
				completOrder(id, cycleOrderId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showDeliveryDialog(final String id, final String cycleOrderId) {
		final CommonDialog dialog = new CommonDialog(mContext);
		dialog.setContentMessage(mContext.getString(R.string.are_your_sure_deliver));
		dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
			@Override
			public void onConfirmClick() {
				deliverGoods(id, cycleOrderId);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void completOrder(final String id, final String cycleOrderId) {
		KfApi.finishOrder(this, "" + id, cycleOrderId, new JsonCallback<Result>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(Result result, Call call, Response response) {
				if (Utils.isState(result.getResultCode())) {
					// The order leaves this list as soon as the server accepts the operation,
					// before the toast is shown.
					reload(id);
					showToast(R.string.operate_success);
				} else {
					showToast(result.getMsg());
				}
			}

			@Override
			public void onAfter(Result result, Exception e) {
				hideProgressDialog();
			}
		});
	}

	private void deliverGoods(final String id, final String cycleOrderId) {
		KfApi.deliverGoods(this, "" + id, cycleOrderId, new JsonCallback<Result>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(Result result, Call call, Response response) {
				if (Utils.isState(result.getResultCode())) {
					reload(id);
					showToast(R.string.operate_success);
				} else {
					showToast(result.getMsg());
				}
			}

			@Override
			public void onAfter(Result result, Exception e) {
				hideProgressDialog();
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceEvent(MsgEvent msgEvent) {
		Timber.d("deviceEvent: " + msgEvent.s1 + ", " + msgEvent.s2 + ", " + msgEvent.action + ", " + msgEvent.i2);
		// 105: an order opened from this search screen was modified
		if (msgEvent.i1 == MsgEvent.ORDER_SEARCH && MsgEvent.ORDER_RELOAD == msgEvent.action) {
			reload(msgEvent.s3);
		}
	}
}
