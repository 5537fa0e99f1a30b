package com.welmelor.service.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Subclasses supply the layout and the init hooks. onCreateView inflates getContentLayoutRes and
 * calls initBundle, initView and initData before it returns, so the view is ready when
 * BaseLazyFragment.onViewCreated loads data.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The trailing space lets log calls append directly, as in BaseActivity.
     */
    protected String TAG = getClass().getSimpleName() + " ";
    /**
     * The host activity, so it can also be passed to dialogs.
     */
    protected Context mContext;
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.v(TAG + "onCreateView: ");
        View root = inflater.inflate(getContentLayoutRes(), container, false);
        mContext = getActivity();
        // initBundle is skipped without arguments, so it never receives null.
        if (getArguments() != null)
            initBundle(getArguments());
        initView(root);
        initData();
        // Registered per view, so @Subscribe methods run only while the views they refresh exist,
        // and a recreated view does not register twice. useEventBus() must return the same value
        // here and in onDestroyView.
        if (useEventBus())
            EventBus.getDefault().register(this);
        return root;
    }

    protected abstract int getContentLayoutRes();

    protected void initBundle(Bundle bundle) {
    }

    protected abstract void initView(View root);

    protected abstract void initData();

    protected boolean useEventBus() {
        return false;
    }

    protected void showProgressBar() {
        if (dialog == null) dialog = new LoadingDialog(mContext);
        if (dialog.isShowing()) return;
        dialog.show();
    }

    protected void hideProgressBar() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        if (useEventBus())
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Timber.v(TAG + "onDestroy: ");
        super.onDestroy();
        // Cancels pending requests tagged with this fragment, and drops the dialog so no window
        // outlives the activity.
        OkGo.get().cancelTag(this);
        hideProgressBar();
        dialog = null;
    }

    protected void showToast(String message) {
        ToastUtils.showShort(message);
    }

    protected void showToast(int message) {
        ToastUtils.showShort(message);
    }
}
