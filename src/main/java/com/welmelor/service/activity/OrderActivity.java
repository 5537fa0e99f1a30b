/*
 * Runs the order home screen, which has three parts: a pager with one fragment per order type in
 * OrderConstants.TYPE, a title naming the current type, and a search panel. Tapping the title
 * opens a popup listing the same types. Picking a different type goes through selectType, which
 * updates the title and jumps the pager. The search panel shows recent keywords from shared
 * preferences as tappable chips; a chip or the search button opens SearchActivity with the keyword
 * and hides the panel. While the panel is visible, the back key closes it instead of the screen.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.welmelor.service.R;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.OrderConstants;
import com.welmelor.service.fragment.OrderTypeFragment;
import com.welmelor.service.ui.SlideFromTopPopup;
import com.welmelor.service.ui.ZFlowLayout;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

import timber.log.Timber;

/**
 * 订单首页
 */
public class OrderActivity extends BaseActivity {

    private RelativeLayout rl_title;
    private ImageView iv_title_mid;
    private TextView tv_title;
    private ViewPager mViewPager;
    /**
     * Index of the type last chosen through selectType, its only writer; the popup compares
     * against it to ignore choosing the current type again.
     */
    private int oldPosition;
    /**
     * Created on the first title tap and then reused, so its listeners are attached once.
     */
    private SlideFromTopPopup mPopup;

    private LinearLayout ll_order_search;
    private ZFlowLayout mZFlowLayout;
    private EditText et_order_search;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<List<String>> typeList = new ArrayList<>();

    private boolean isShowSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        rl_title = findViewById(R.id.rl_title);
        iv_title_mid = findViewById(R.id.iv_title_mid);
        tv_title = findViewById(R.id.tv_title_mid);
        mViewPager = findViewById(R.id.view_pager);
        ll_order_search = findViewById(R.id.ll_order_search);
        mZFlowLayout = findViewById(R.id.zf_order_search);
        et_order_search = findViewById(R.id.et_order_search);
    }

    @Override
    protected void initData() {
        // Fragment order matches OrderConstants.TYPE, so one position indexes both the pager and
        // the type array.
        for (int i = 0; i < OrderConstants.TYPE.length; i++) {
            fragmentList.add(OrderTypeFragment.newInstance(OrderConstants.TYPE[i]));
        }
        // Hands out the prebuilt fragments by position instead of creating new ones.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Timber.d("getItem: " + position);
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        };
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(adapter);

        // Starts on the first type so the title is set before the user picks anything.
        selectType(0);
    }

    private void selectType(int position) {
        oldPosition = position;
        tv_title.setText(OrderConstants.getTypeName(OrderConstants.TYPE[position]));
        // Passing false switches pages without the scroll animation.
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right: //搜索
                showSearch(true);
                break;
            case R.id.iv_order_search_left:
                showSearch(false);
                break;
            case R.id.ll_title_mid:
                showOrderCategoryList();
                break;
            case R.id.tv_order_search:
                String keyword = et_order_search.getText().toString().trim();
                // A keyword that is blank after trimming is ignored and the panel stays open.
                if (ObjectUtils.isEmpty(keyword)) {
                    return;
                }
                toSearch(keyword);
                break;
        }
    }

    private void showSearch(boolean visibility) {
        ll_order_search.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            // Chips are rebuilt from preferences each time the panel opens, so history stored
            // elsewhere shows up on the next open.
            initZFlowLayout();
        }
    }

    private void toSearch(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(KfConstants.SEARCH_KEY, keyword);
        ActivityUtils.startActivity(bundle, SearchActivity.class);
        showSearch(false);
    }

    private void showOrderCategoryList() {
        // The arrow points up while the popup is open; the dismiss listener turns it back down
        // however the popup closes.
        iv_title_mid.setImageResource(R.drawable.ic_up);
        if (mPopup == null) {
            List<String> list = new ArrayList<>();
            for (String key : OrderConstants.TYPE) {
                list.add(StringUtils.getString(OrderConstants.getTypeName(key)));
            }
            mPopup = new SlideFromTopPopup(this, list);
            mPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_title_mid.setImageResource(R.drawable.ic_down);
                }
            });
            mPopup.setOnSlideFromTopPopupListener(new SlideFromTopPopup.OnSlideFromTopPopupListener() {
                @Override
                public void onItemClickListener(int position) {
                    mPopup.dismiss();
                    // Picking the current type only closes the popup and leaves the pager as it
                    // is.
                    if (oldPosition == position) {
                        return;
                    }
                    selectType(position);
                }
            });
        }
        mPopup.showPopupWindow(rl_title);
    }

    private void initZFlowLayout() {
        String[] histotyList = getHistoryList();
        // One params object is shared by every chip, and its margins are in pixels.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);    //设置子控件之间的间隙
        mZFlowLayout.removeAllViews();
        for (int i = 0; i < histotyList.length; i++) {
            // Stops at the first empty entry, so an empty stored history, which splits into a
            // single empty string, produces no chips.
            if (ObjectUtils.isEmpty(histotyList[i])) {
                return;
            }
            View v = getLayoutInflater().inflate(R.layout.item_search_keyword, null);
            TextView tv = v.findViewById(R.id.tv_content);
            tv.setText(histotyList[i]);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toSearch(tv.getText().toString().trim());
                }
            });
            mZFlowLayout.addView(v, lp);
        }
    }

    /**
     * Reverses the stored comma-separated list and keeps at most ten entries from its end: twelve
     * stored entries e0 to e11 give e11 down to e2, and three give e2, e1, e0.
     */
    private String[] getHistoryList() {
        String history = SPUtils.getInstance().getString(KfConstants.SEARCH_HISTORY, "");
        String[] histotyList = history.split(",");
        int length = histotyList.length;
        // Only a string made of commas alone splits into zero parts, because split drops trailing
        // empty strings.
        if (length == 0) {
            return histotyList;
        } else if (length > 10) {
            String[] newList = new String[10];
            int j = 0;
            for (int i = length - 1; i >= length - 10; i--) {
                newList[j++] = histotyList[i];
            }
            return newList;
        } else {
            String[] newList = new String[length];
            int j = 0;
            for (int i = length - 1; i >= 0; i--) {
                newList[j++] = histotyList[i];
            }
            return newList;
        }
    }

    /**
     * Clears the stored history and rebuilds the chips, which leaves the layout empty.
     */
    public void cleanHistory() {
        SPUtils.getInstance().put(KfConstants.SEARCH_HISTORY, "");
        initZFlowLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open search panel and consumes the key; otherwise it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && ll_order_search.getVisibility() == View.VISIBLE) {
            showSearch(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
