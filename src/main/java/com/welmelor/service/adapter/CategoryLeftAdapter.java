/*
 * Renders each CategoryOne as a text label whose colors follow its select flag. A selected item
 * gets white text on the theme color, and any other gets title-colored text on white. Changing the
 * selection and refreshing the list is left to the caller.
 */
package com.welmelor.service.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.CategoryOne;

import java.util.List;

public class CategoryLeftAdapter extends BaseQuickAdapter<CategoryOne, BaseViewHolder> {

    public CategoryLeftAdapter(List<CategoryOne> data) {
        super(R.layout.item_category_left, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryOne item) {
        // Colors are resolved through the row's own view context.
        Context context = helper.itemView.getContext();
        TextView textView = helper.getView(R.id.tv_category);
        textView.setText(item.getName());
        // Both the text color and the background are set on every bind, so a reused row never
        // keeps the previous item's highlight.
        textView.setTextColor(item.isSelect() ? ContextCompat.getColor(context, R.color.white) : ContextCompat.getColor(context, R.color.text_title));
        textView.setBackgroundColor(item.isSelect() ? ContextCompat.getColor(context, R.color.theme_color) : ContextCompat.getColor(context, R.color.white));
    }
}
