/*
 * A dialog that loads the user's printers from the server, shows them as a selectable list and
 * passes the chosen one to a listener when the confirm button is pressed. onCreate builds the
 * RecyclerView and requests the list at once. The response marks the server's default printer as
 * selected and stores it as the current choice. Tapping a row moves the selection to that row. The
 * adapter's own click callback asks the server to make that printer the default and then reloads
 * the list. Each request shows a shared LoadingDialog in onBefore and hides it in onAfter.
 */
package com.welmelor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welmelor.service.R;
import com.welmelor.service.adapter.PrinterAdapter;
import com.welmelor.service.adapter.PrinterListDialogAdapter;
import com.welmelor.service.entity.Printer;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.ResultString;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.MyDecoration;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PrinterListDialog extends Dialog {

    private RecyclerView rv;

    private OnClickListener mOnClickListener;

    private LoadingDialog dialog;
    private PrinterListDialogAdapter adapter;
    private List<Printer> list;
    private Printer printer;

    public PrinterListDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    public PrinterListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrinterListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printer_list);

        initView();
        initData();
    }

    private void initView() {
        rv = findViewById(R.id.rv_printer_dialog);
        findViewById(R.id.btn_printer_dialog).setOnClickListener(v -> {
            if (mOnClickListener != null) {
                // printer stays null until a default arrives from the server or the user taps a
                // row, so the listener can receive null.
                mOnClickListener.onClick(printer);
            }
        });
    }

    private void initData() {
        initRecyclerView();
        getPrinterList();
    }

    private void initRecyclerView() {
        // The adapter starts on this empty list. The response later reassigns the field to the
        // same list it passes to setNewData, which keeps the row-click handler's indexes in step
        // with the adapter's rows.
        list = new ArrayList<>();
        // A transparent 10dp divider works as spacing between rows rather than as a visible line.
        MyDecoration decoration = new MyDecoration()
                .setColor(ContextCompat.getColor(getContext(), R.color.transparent))
                .setDividerHeight(ConvertUtils.dp2px(10));
        rv.addItemDecoration(decoration);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PrinterListDialogAdapter(list);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every row's flag is set from whether it is the tapped one, so at most one
                // printer is marked. For example, tapping position 2 of 4 leaves only index 2
                // selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(position == i);
                }
                printer = list.get(position);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnClickListener(new PrinterAdapter.OnClickListener() {
            @Override
            public void onClick(Printer printer) {
                // The adapter's per-item callback sends a server update rather than changing the
                // local selection.
                setDefPrinter(printer);
            }
        });
    }

    private void showProgress() {
        // The loading dialog is created the first time it is needed and then reused, so successive
        // requests share one instance.
        if (dialog == null) {
            dialog = new LoadingDialog(getContext());
        }
        dialog.show();
    }

    private void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void getPrinterList() {
        KfApi.getPrinterList(this, new JsonCallback<ResultList<Printer>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }

            @Override
            public void onSuccess(ResultList<Printer> printerResultList, Call call, Response response) {
                // A failing result code only shows the server's message and leaves the dialog
                // open. A successful but empty list means no printer exists, so the dialog shows a
                // toast and closes itself.
                if (Utils.isState(printerResultList.getResultCode())) {
                    if (!ObjectUtils.isEmpty(printerResultList.getData())) {
                        list = printerResultList.getData();
                        // The loop stops at the first printer with isDefault == 1. If none has
                        // that flag, nothing is preselected and printer keeps its previous value.
                        for (Printer printer : list) {
                            if (printer.getIsDefault() == 1) {
                                printer.setSelected(true);
                                PrinterListDialog.this.printer = printer;
                                break;
                            }
                        }
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShort(R.string.not_add_printer);
                        dismiss();
                    }
                } else {
                    ToastUtils.showShort(printerResultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<Printer> resultList, Exception e) {
                hideProgress();
            }
        });
    }

    private void setDefPrinter(Printer printer) {
        KfApi.putPrinter(this, printer.getPrintSn(), new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                if (Utils.isState(resultString.getResultCode())) {
                    ToastUtils.showShort(R.string.success);
                    // After the default changes, the whole list is fetched again, so the new
                    // default's selection comes from the server's data.
                    getPrinterList();
                } else {
                    ToastUtils.showShort(resultString.getMsg());
                }

            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgress();
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {

        void onClick(Printer printer);
        void setDef(Printer printer);
    }
}
