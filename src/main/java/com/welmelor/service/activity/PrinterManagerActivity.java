/*
 * Shows the printers returned by the server in a pull-to-refresh list, opens the add-printer
 * screen, and deletes a printer once the user confirms in a dialog. Every reload goes through
 * srl.autoRefresh(), which triggers the refresh listener set in initRecyclerView and so calls
 * getPrinterList. A successful delete and a REFRESH_PRINTER event both reload this way. Because of
 * this, initRecyclerView has to run before the first refresh.
 */
package com.welmelor.service.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welmelor.service.R;
import com.welmelor.service.adapter.PrinterAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.Printer;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.CommonDialog;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class PrinterManagerActivity extends BaseActivity {

	private SmartRefreshLayout srl;
	private RecyclerView rv;
	/**
	 * Backing data for the adapter; a successful non-empty load replaces this reference with the
	 * server's list, so later clears act on that list.
	 */
	private List<Printer> list;
	private PrinterAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_printer_manager;
	}

	@Override
	protected boolean useEventBus() {
		return true;
	}

	@Override
	protected void initView() {
		srl = (SmartRefreshLayout) findViewById(R.id.srl_printer);
		rv = (RecyclerView) findViewById(R.id.rv_printer);
	}

	@Override
	protected void initData() {
		initRecyclerView();
		// initRecyclerView must come first: it creates the adapter and registers the refresh
		// listener that refresh() depends on to actually load data.
		refresh();
	}

	@Override
	public void onClick(View view) {
		if (R.id.iv_title_left == view.getId()) {
			finish();
		} else if (R.id.btn_add_printer == view.getId()) {
			ActivityUtils.startActivity(PrinterAddActivity.class);
		}
	}

	private void refresh() {
		// The one entry point for reloading: shows the refresh header and fires the
		// OnRefreshListener, which runs getPrinterList.
		srl.autoRefresh();
	}

	private void initRecyclerView() {
		list = new ArrayList<>();
		adapter = new PrinterAdapter(list);
		rv.setLayoutManager(new LinearLayoutManager(mContext));
		rv.setAdapter(adapter);
		adapter.setOnClickListener(new PrinterAdapter.OnClickListener() {
			@Override
			public void onClick(Printer printer) {
				showDelPrinterDialog(printer);
			}
		});
		// The adapter shows this layout whenever it holds no items, for example after the server
		// returns an empty list.
		adapter.setEmptyView(R.layout.item_printer_empty, rv);
		srl.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				getPrinterList();
			}
		});
	}

	private void getPrinterList() {
		KfApi.getPrinterList(this, new JsonCallback<ResultList<Printer>>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultList<Printer> obj, Call call, Response response) {
				if (Utils.isState(obj.getResultCode())) {
					// A null or empty data list empties the screen, which then shows the empty view.
					if (!ObjectUtils.isEmpty(obj.getData())) {
						list = obj.getData();
					} else {
						list.clear();
					}
					adapter.setNewData(list);
				} else {
					showToast(obj.getMsg());
				}
			}

			@Override
			public void onAfter(ResultList<Printer> obj, Exception e) {
				// Closes the refresh header opened by autoRefresh, along with the progress dialog
				// from onBefore.
				srl.finishRefresh();
				hideProgressDialog();
			}
		});
	}

	private void delPrinter(String deviceCode) {
		KfApi.delPrinter(this, deviceCode, new JsonCallback<ResultList<Printer>>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultList<Printer> obj, Call call, Response response) {
				if (Utils.isState(obj.getResultCode())) {
					showToast(R.string.success);
					// The deleted row is not removed locally; the whole list is fetched again from
					// the server.
					refresh();
				} else {
					showToast(obj.getMsg());
				}
			}

			@Override
			public void onAfter(ResultList<Printer> obj, Exception e) {
				hideProgressDialog();
			}
		});
	}

	private void showDelPrinterDialog(final Printer printer) {
		final CommonDialog dialog = new CommonDialog(this);
		// The dialog names the printer by its remark, while the delete request identifies it by
		// its print serial.
		dialog.setContentMessage(String.format(getString(R.string.string_you_will_del_pring), printer.getRemark()));
		dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
			@Override
			public void onConfirmClick() {
				delPrinter(printer.getPrintSn());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceEvent(MsgEvent msgEvent) {
		Timber.d("deviceEvent: " + msgEvent.action);
		// 2001: a printer was added
		if (msgEvent.action == MsgEvent.REFRESH_PRINTER) {
			refresh();
		}
	}
}
