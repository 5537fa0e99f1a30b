/*
 * Lists sites by name, drawing the selected site in the theme color with a visible marker and the
 * others in the title color. Selection is read from each Site; this adapter never changes it.
 */
package com.welmelor.service.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.Site;

import java.util.List;

public class SiteAdapter extends BaseQuickAdapter<Site, BaseViewHolder> {

    public SiteAdapter(List<Site> list) {
        super(R.layout.item_site, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Site item) {
        TextView siteName = helper.getView(R.id.tv_site_name);
        TextView selected = helper.getView(R.id.tv_site_selected);

        siteName.setText(item.getName());

        int normal = mContext.getResources().getColor(R.color.text_title);
        int select = mContext.getResources().getColor(R.color.theme_color);

        boolean itemSelected = item.isSelected();

        siteName.setTextColor(itemSelected ? select : normal);
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout is the same
        // whether or not a site is selected.
        selected.setVisibility(itemSelected ? View.VISIBLE : View.INVISIBLE);
    }
}
