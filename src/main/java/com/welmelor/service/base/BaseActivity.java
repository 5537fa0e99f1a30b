/*
 * Base for screens. onCreate inflates the layout from getLayoutId, may register with EventBus,
 * passes intent extras to initBundle, and then calls initView and initData in that order, so
 * subclasses fill in those hooks instead of overriding onCreate. A single LoadingDialog is created
 * on first use and reused by the show and hide helpers. onDestroy unregisters from EventBus, asks
 * OkGo to cancel work tagged with this activity and drops the dialog.
 */
package com.welmelor.service.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.welmelor.service.http.okhttp.OkGo;
import com.welmelor.service.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The simple class name plus a trailing space, used as the prefix of every lifecycle log line.
     */
    protected String TAG = getClass().getSimpleName() + " ";
    protected AppCompatActivity mContext;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.v(TAG + "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        // A subclass that returns true from useEventBus must declare at least one subscriber
        // method, because EventBus rejects registering a class that has none.
        if (useEventBus())
            EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // initBundle runs only when the intent carries extras, so a subclass cannot rely on it to
        // set default values.
        if (intent != null && intent.getExtras() != null)
            initBundle(intent.getExtras());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initBundle(Bundle bundle) {
    }

    protected abstract void initView();

    protected abstract void initData();


    protected boolean useEventBus() {
        return false;
    }

    private void stopProgressDialog() {
        hideProgressDialog();
        dialog = null;
    }

    protected void hideProgressDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    protected void showProgressDialog() {
        // An existing dialog is reused whether it was built cancelable or not, so whichever show
        // method runs first decides if the dialog can be cancelled.
        if (dialog == null) createDialog(false);
        if (dialog.isShowing()) return;
        dialog.show();

    }

    protected void showCancelProgressDialog() {
        if (dialog == null) createDialog(true);
        if (dialog.isShowing()) return;
        dialog.show();
    }

    private void createDialog() {
        dialog = new LoadingDialog(this);
    }

    private void createDialog(boolean cancel) {
        dialog = new LoadingDialog(this, cancel);
    }

    protected LoadingDialog getDialog() {
        // Builds the dialog with the one-argument constructor if no show call has created it yet.
        if (dialog == null) createDialog();
        return dialog;
    }

    /**
     * These lifecycle overrides only log and then delegate, so a subclass can override them freely
     * as long as it calls super.
     */
    @Override
    protected void onStart() {
        Timber.v(TAG + "onStart: ");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Timber.v(TAG + "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Timber.v(TAG + "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Timber.v(TAG + "onStop: ");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Timber.v(TAG + "onRestart: ");
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        Timber.v(TAG + "onDestroy: ");
        super.onDestroy();
        if (useEventBus())
            EventBus.getDefault().unregister(this);
        OkGo.get().cancelTag(this);
        // Dismisses a showing dialog before clearing the reference, so no dialog stays attached to
        // the finished window.
        stopProgressDialog();
    }


    protected void startActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    protected void showToast(String message) {
        ToastUtils.showShort(message);
    }

    protected void showToast(int message) {
        ToastUtils.showShort(message);
    }
}
