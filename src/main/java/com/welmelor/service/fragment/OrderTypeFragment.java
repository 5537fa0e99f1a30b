/*
 * Builds an order screen of swipeable pages under a tab strip, one page for each status code that
 * OrderConstants.getStatusArrays returns for the type given to newInstance. The type travels
 * through the fragment arguments, initBundle reads it back, and initView finds the tab strip and
 * pager. initData then relies on both to build the pages, the pager adapter and the tab navigator,
 * and binds strip and pager so taps and swipes stay in step.
 */
package com.welmelor.service.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.blankj.utilcode.util.ObjectUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseFragment;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.OrderConstants;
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

public class OrderTypeFragment extends BaseFragment {
    /**
     * Filled only by initData and read by the pager adapter; in the tab branch index i holds the
     * page for statusArrays[i], which is what lets the title at index i select the matching page.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private String type;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    public static OrderTypeFragment newInstance(String type) {
        OrderTypeFragment fragment = new OrderTypeFragment();
        Bundle bundle = new Bundle();
        // Keeping the type in the arguments bundle, under the key initBundle reads, keeps it
        // available when the system re-creates the fragment.
        bundle.putString(KfConstants.ORDER_TYPE, type);
        fragment.setArguments(bundle);
        Timber.d("newInstance: " + type);
        return fragment;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order_type;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        type = bundle.getString(KfConstants.ORDER_TYPE);
        Timber.d("initBundle: " + type);
    }

    @Override
    protected void initView(View rootView) {
        mMagicIndicator = rootView.findViewById(R.id.magic_indicator);
        mViewPager = rootView.findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        // Final so the anonymous navigator adapter below can read it; the same codes both create
        // the pages and label the tabs.
        final String[] statusArrays = OrderConstants.getStatusArrays(type);
        if (ObjectUtils.isEmpty(statusArrays)) {
            // No status tabs: hide the indicator and show a single order page
            mMagicIndicator.setVisibility(View.GONE);
            // This page gets the fixed type TYPE_SCAN ("12") and an empty status, not this fragment's type.
            fragmentList.add(OrderFragment.newInstance(OrderConstants.TYPE_SCAN, ""));
        } else {
            for (String s : statusArrays) {
                // Each page gets this fragment's type plus one status, so three statuses give
                // three pages at positions 0, 1 and 2.
                fragmentList.add(OrderFragment.newInstance(type, s));
            }
        }
        // FragmentPagerAdapter calls getItem only when the child manager holds no fragment for a
        // position yet, so the pre-built instance at that index is used the first time the page is
        // created.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                Timber.d("getItem: " + position);
                return fragmentList.get(position);
            }
        };
        mViewPager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(5);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // In the tab branch this equals fragmentList.size(), because initData added
                // exactly one page per status.
                return statusArrays.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(OrderConstants.getStatusName(statusArrays[index]));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.text_title));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.theme_color));
                // Passing false jumps straight to the page without the smooth scroll.
                simplePagerTitleView.setOnClickListener(v -> mViewPager.setCurrentItem(index, false));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20 dp width set below rather than the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(ContextCompat.getColor(context, R.color.theme_color));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the indicator so the
        // highlighted title and line follow swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

}
