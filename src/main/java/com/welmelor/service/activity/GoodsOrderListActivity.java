/*
 * Shows goods orders in swipeable tabs, one GoodsOrderListFragment per entry of
 * OrderConstants.GOODS_ORDER_TYPE, with a scaling title strip and a short underline kept in step
 * with the pager. Tab titles come from GOODS_ORDER_TYPE_NAME at the same index, so the two arrays
 * must line up. The order type from the extras, defaulting to the all-orders type, picks which tab
 * opens first.
 */
package com.welmelor.service.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.fragment.GoodsOrderListFragment;
import com.welmelor.service.ui.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import timber.log.Timber;

public class GoodsOrderListActivity extends BaseActivity {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private String orderType;

    /**
     * Filled in initData; position i holds the fragment for GOODS_ORDER_TYPE[i], which keeps pages
     * and titles aligned.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_order_list;
    }

    @Override
    protected void initBundle(Bundle extras) {
        // A missing extra falls back to the all-orders type, which in turn decides the opening
        // tab.
        orderType = extras.getString(KfConstants.ORDER_TYPE, OrderConstants.TYPE_GOODS_ORDER_ALL);
    }

    @Override
    protected void initView() {
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        for (String type : OrderConstants.GOODS_ORDER_TYPE) {
            fragmentList.add(GoodsOrderListFragment.newInstance(type));
        }

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int i) {
                Timber.d("getItem: " + i);
                // Returns the prebuilt instance instead of creating one, so each page keeps its
                // own fragment.
                return fragmentList.get(i);
            }
        };
        mViewPager.setAdapter(fragmentPagerAdapter);
        // Keeps up to five pages on each side of the current one alive, so moving between that
        // many tabs does not rebuild their views.
        mViewPager.setOffscreenPageLimit(5);

        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Uses the array length; this equals fragmentList.size() because both come from
                // the same array.
                return OrderConstants.GOODS_ORDER_TYPE.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(OrderConstants.GOODS_ORDER_TYPE_NAME[index]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.theme_color));
                // False jumps straight to the tab without the swipe animation.
                simplePagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(index, false));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed 20dp by 2dp line under the selected title rather than
                // spanning the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(ContextCompat.getColor(context, R.color.theme_color));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards pager scrolling and selection to the indicator, so title and line
        // follow swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

        // 初始化tab
        for (int i = 0; i < OrderConstants.GOODS_ORDER_TYPE.length; i++) {
            // Stops at the first match; e.g. an orderType equal to GOODS_ORDER_TYPE[2] opens page
            // 2, and an unmatched type leaves page 0.
            if (OrderConstants.GOODS_ORDER_TYPE[i].equals(orderType)) {
                Timber.d("initData: " + i);
                mViewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back icon is handled, and it closes the screen.
        if (v.getId() == R.id.iv_title_left) {
            finish();
        }
    }

}
