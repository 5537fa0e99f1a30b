/*
 * A popup window that lists strings in a RecyclerView. It slides in from 350dp above its resting
 * place when shown and slides back up when dismissed, taking 300 ms each way. The constructor
 * wires up the list and passes a tapped row's position to the listener set through
 * setOnSlideFromTopPopupListener. A listener set after construction still works, because the click
 * lambda reads the field at tap time. The back key does not dismiss it.
 */
package com.welmelor.service.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.blankj.utilcode.util.ConvertUtils;
import com.welmelor.service.R;
import com.welmelor.service.adapter.CommunityAdapter;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SlideFromTopPopup extends BasePopupWindow {

    private OnSlideFromTopPopupListener mListener;

    public void setOnSlideFromTopPopupListener(OnSlideFromTopPopupListener listener) {
        this.mListener = listener;
    }

    public interface OnSlideFromTopPopupListener {
        void onItemClickListener(int position);
    }

    public SlideFromTopPopup(Context context, List<String> list) {
        super(context);
        setBackPressEnable(false);
        setAlignBackground(true);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_community);
        rv.setLayoutManager(new LinearLayoutManager(context));
        CommunityAdapter adapter = new CommunityAdapter(list);
        rv.setAdapter(adapter);
        // 点击监听
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (mListener != null) {
                // Only the row index is passed on, so the listener looks it up in the same list it
                // gave the constructor.
                mListener.onItemClickListener(position);
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // The start Y of −350dp places the content above its final position, so it slides down
        // into place.
        TranslateAnimation animate = new TranslateAnimation(0, 0, -ConvertUtils.dp2px(350), 0);
        animate.setDuration(300);
        return animate;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // The animation ends at −350dp, so the popup leaves upward over the same distance and
        // duration it used to enter.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -ConvertUtils.dp2px(350));
        animate.setDuration(300);
        return animate;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_community);
    }
}
