package com.welmelor.service.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;

import java.util.List;

/**
 * One row per name in the community (or order type) popup.
 */
public class CommunityAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CommunityAdapter(List<String> list) {
        super(R.layout.item_community, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_community, item);
    }
}
