/*
 * Scans barcodes with the camera and either returns the text or builds a stock-out list from the
 * scans. The camera is opened in onResume once the preview surface exists, and a
 * CaptureActivityHandler is created for decoding; onPause stops the handler and closes the camera.
 * handleDecode receives each result. In stock-out mode it looks the code up with KfApi, asks for a
 * quantity in a StockOutDialog, merges the goods into list, and later submits the whole list
 * through stockOut. In other modes it posts a MsgEvent carrying type and the text, then finishes.
 * After each stock-out lookup, startDownTimer restarts decoding about one second later.
 */
package com.welmelor.service.zxing;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welmelor.service.R;
import com.welmelor.service.adapter.CaptureAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.CaptureGoods;
import com.welmelor.service.entity.ResultObj;
import com.welmelor.service.entity.StockOutEntity;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.ui.StockOutDialog;
import com.welmelor.service.util.Utils;
import com.welmelor.service.zxing.camera.CameraManager;
import com.welmelor.service.zxing.decoding.CaptureActivityHandler;
import com.welmelor.service.zxing.decoding.InactivityTimer;
import com.welmelor.service.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 0;
    /**
     * The scan mode from the launch bundle; MsgEvent.SCAN_TYPE_STOCK_OUT selects the list flow.
     */
    private int type;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private RecyclerView rv_capture;
    private TextView tv_capture_name, tv_capture_light;
    private Button btn_capture_sotck_out;
    /**
     * True while the preview surface exists. It decides whether initScan can open the camera at
     * once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private String resultString;
    private String siteName, siteId, outType;
    /**
     * Scanned goods, with at most one entry for each specId; updata keeps that rule and stockOut
     * submits the list.
     */
    private List<CaptureGoods> list = new ArrayList<>();
    private CaptureAdapter adapter;
    private boolean isLighting;
    private LinearLayout ll_capture_bottom;
    private CountDownTimer downTimer;
    private boolean isNotResult;
    private RelativeLayout rl_progress;

    @Override
    protected void initBundle(Bundle bundle) {
        // The site name, site id and out type are used only in stock-out mode: the name as a
        // title, and the id and type in the submitted entity.
        type = bundle.getInt(KfConstants.SCAN_TYPE);
        siteName = bundle.getString(KfConstants.STOCK_OUT_SITE_NAME);
        siteId = bundle.getString(KfConstants.STOCK_OUT_SITE_ID);
        outType = bundle.getString(KfConstants.STOCK_OUT_TYPE);
        Timber.d("initBundle: " + siteName + ", " + siteId + ", " + outType);
    }

    @Override
    protected void initView() {
        viewfinderView = findViewById(R.id.viewfinder_view);
        tv_capture_name = findViewById(R.id.tv_capture_name);
        tv_capture_light = findViewById(R.id.tv_capture_light);
        btn_capture_sotck_out = findViewById(R.id.btn_capture_sotck_out);
        ll_capture_bottom = findViewById(R.id.ll_capture_bottom);
        rv_capture = findViewById(R.id.rv_capture);
        rl_progress = findViewById(R.id.rl_progress);
    }

    @Override
    protected void initData() {
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // In list mode the bottom panel starts invisible, not gone, so it still takes up its space
        // in the layout; updata shows it once scanned goods are in the list.
        if (MsgEvent.SCAN_TYPE_STOCK_OUT == type) {
            ll_capture_bottom.setVisibility(View.INVISIBLE);
            initBottomMargin();
            tv_capture_name.setText(siteName);
            initRecyclerView();
        } else {
            ll_capture_bottom.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        rv_capture.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CaptureAdapter(list);
        rv_capture.setAdapter(adapter);
    }

    /**
     * The top margin equals the screen width, so the panel starts below a square area at the top.
     * On a 1080-pixel-wide screen it starts 1080 pixels down.
     */
    private void initBottomMargin() {
        int screenWidth = ScreenUtils.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, screenWidth, 0, 0);
        ll_capture_bottom.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_capture_back:
                finish();
                break;

            case R.id.btn_capture_sotck_out:
                stockOut();
                break;

            case R.id.tv_capture_light:
                controlFlashLight();
                break;

            default:
                break;
        }
    }

    private void showProgress() {
        rl_progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rl_progress.setVisibility(View.GONE);
    }

    private void updata(CaptureGoods goods) {
        // A scanned spec that is already listed has its quantity replaced, not added to. If A has
        // 3 and A is scanned again with 5, A ends up with 5.
        if (!ObjectUtils.isEmpty(list)) {
            boolean isNew = true;
            for (int i = 0; i < list.size(); i++) {
                CaptureGoods g = list.get(i);
                if (g.getSpecId().equals(goods.getSpecId())) {
                    g.setNum(goods.getNum());
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                list.add(goods);
            }
        } else {
            list.add(goods);
        }
        adapter.notifyDataSetChanged();
        // The panel becomes visible once the list has at least one entry, which enables the
        // stock-out button.
        ll_capture_bottom.setVisibility(View.VISIBLE);
    }

    private void showEditDialog(CaptureGoods goods) {
        StockOutDialog dialog = new StockOutDialog(mContext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGoodsName(goods.getTradeName());
        dialog.setConfirmClickListener(value -> {
            // The quantity is clamped to the range 1 to 999, so 0 gives 1 and 1500 gives 999.
            if (value < 1) {
                value = 1;
            }
            value = value > 999 ? 999 : value;
            goods.setNum(value);
            updata(goods);
            dialog.dismiss();
        });
        // Every way the dialog closes restarts the decode timer, so scanning resumes after a
        // confirm as well.
        dialog.setOnDismissListener(dialog1 -> startDownTimer());
        dialog.show();
    }

    private void getGoodsName(String scanResult) {
        KfApi.getScanGoods(this, scanResult, new JsonCallback<ResultObj<CaptureGoods>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }

            @Override
            public void onSuccess(ResultObj<CaptureGoods> resultObj, Call call, Response response) {
                // A code that ends the session makes isState return false after it logs out.
                if (Utils.isState(resultObj.getResultCode())) {
                    CaptureGoods goods = resultObj.getData();
                    if (goods != null) {
                        showEditDialog(goods);
                    } else {
                        showToast(R.string.data_except);
                        // Each branch that shows no dialog restarts the timer itself, because
                        // otherwise decoding would stay stopped.
                        startDownTimer();
                    }
                } else {
                    showToast(resultObj.getMsg());
                    startDownTimer();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                startDownTimer();
            }

            @Override
            public void onAfter(ResultObj<CaptureGoods> o, Exception e) {
                // onAfter hides the progress view whatever the outcome, so it never stays on
                // screen.
                hideProgress();
            }
        });
    }

    private void stockOut() {
        // An empty list sends nothing.
        if (ObjectUtils.isEmpty(list)) {
            return;
        }
        StockOutEntity entity = new StockOutEntity();
        entity.setOutType(outType);
        entity.setStationId(siteId);
        List<StockOutEntity.DtlDtosBean> dtlDtos = new ArrayList<>();
        for (CaptureGoods goods : list) {
            StockOutEntity.DtlDtosBean bean = new StockOutEntity.DtlDtosBean();
            bean.setSpecId(goods.getSpecId());
            // Each list entry becomes one detail line, with its quantity sent as a string.
            bean.setOutQuantity("" + goods.getNum());
            dtlDtos.add(bean);
        }
        entity.setDtlDtos(dtlDtos);
        KfApi.confirmStockOut(this, entity, new JsonCallback<ResultObj>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgress();
            }

            @Override
            public void onSuccess(ResultObj resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    showToast(R.string.stock_out_success);
                    // Only a successful stock-out closes the screen. On failure the list is kept
                    // so the user can try again.
                    finish();
                } else {
                    showToast(resultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj o, Exception e) {
                hideProgress();
            }
        });
    }

    private void startDownTimer() {
        // One timer is created and then reused, and calling start again restarts its countdown.
        if (downTimer == null) {
            // With a 1000 ms total and a 1000 ms interval, onFinish runs about one second after
            // start.
            downTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Timber.d("onFinish: ");
                    // handler is null after onPause, so a timer that fires while the screen is
                    // paused does not restart decoding.
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            };
        }
        downTimer.start();
    }

    private void controlFlashLight() {
        CameraManager cameraManager = CameraManager.get();
        if (!cameraManager.isFlashlightEnable()) {
            return;
        }
        boolean lightState = cameraManager.isFlashlightOn();
        cameraManager.setFlashlightStatus(!lightState);
        // The label shows the next action: if the light was off it is now on and the label reads
        // close, and the reverse.
        tv_capture_light.setText(lightState ? R.string.open_light : R.string.close_light);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initScan();
    }

    private void initScan() {
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // If the surface already exists the camera opens now; otherwise surfaceCreated opens it
        // once the callback fires.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        // 用户偏好，播放声音和震动
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is turned off in silent and vibrate ringer modes. Vibration stays on in all
        // modes.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    private void stopScan() {
        // 关闭捕获线程
        if (handler != null) {
            // The handler is set to null after it quits, so the next initCamera creates a fresh
            // one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        // The pending restart timer is cancelled so it cannot restart decoding after the activity
        // is destroyed, and the beep's player is released.
        inactivityTimer.shutdown();
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard keeps the camera from being opened twice when initScan has already
        // done so.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next initScan wait for a new surface before it opens the
        // camera.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        resultString = rawResult.getText();
        // In stock-out mode decoding does not resume here; it resumes through startDownTimer once
        // the lookup or the dialog has finished.
        if (resultString.equals("")) {
            ToastUtils.showShort("扫描失败!");
        } else {
            if (MsgEvent.SCAN_TYPE_STOCK_OUT == type) {
                getGoodsName(resultString);
            } else {
                // The event carries the scan mode and the text, so the listener can tell which
                // kind of scan produced it.
                EventBus.getDefault().post(new MsgEvent(type, resultString));
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen. Other keys return false without passing through to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }

    private void initBeepSound() {
        // A player is created only when the beep is allowed and none exists yet, so repeated
        // resumes reuse it.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If the sound cannot be loaded the player is dropped, and later scans only
                // vibrate.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Each successful decode vibrates for 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

}
