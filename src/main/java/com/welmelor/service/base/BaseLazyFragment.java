/*
 * Delays data loading in a fragment until its view exists and it is visible. onViewCreated sets
 * isPrepared, while setUserVisibleHint (for ViewPager pages) and onHiddenChanged (for show and
 * hide) set isVisible, and each of these paths reaches lazyLoad. lazyLoad calls loadVisiableData
 * every time both flags hold, but calls loadLazyData only the first such time for each created
 * view.
 */
package com.welmelor.service.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

public abstract class BaseLazyFragment extends BaseFragment {
    private boolean isFirstLoad = true;

    private boolean isPrepared;
    private boolean isVisible;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This resets for each new view, so loadLazyData runs again after the view is recreated.
        isFirstLoad = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.i(TAG + " onViewCreated: ");

        isPrepared = true;
        // Runs before super.onViewCreated. A page that is not yet visible loads nothing here and
        // waits for a visibility callback.
        lazyLoad();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * viewpager动态加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.i(TAG + " setUserVisibleHint: " + isVisibleToUser + ", " + getUserVisibleHint());
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * fragment show hide
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Timber.i(TAG + " onHiddenChanged: " + hidden);
        if (!hidden) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }


    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {

    }

    protected void lazyLoad() {
        Timber.i(TAG + " lazyLoad: " + isPrepared + ", " + isVisible + ", " + isFirstLoad);

        if (isPrepared && isVisible) {
            loadVisiableData();//这里加载可见页面的接口
        }
        // In a ViewPager, an offscreen page gets onViewCreated with isVisible false, so nothing
        // loads. Swiping to it sets isVisible and both load methods run. Swiping away and back
        // runs only loadVisiableData.
        if (isPrepared && isVisible && isFirstLoad) {
            isFirstLoad = false;
            loadLazyData();//要执行的接口
        }

    }


    protected void loadVisiableData() {
        Timber.i(TAG + " loadVisiableData: ");
    }

    protected abstract void loadLazyData();


}
