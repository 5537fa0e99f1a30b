/*
 * Binds each Address to an item_address row. The row holds two sets of name, phone and address
 * text views. The default flag picks the row background and the text colors of both sets. Text is
 * set here only on the second set.
 */
package com.welmelor.service.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.Address;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> {

    public AddressAdapter(List<Address> data) {
        super(R.layout.item_address, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Address item) {
        // Only the value 1 counts as default; any other value, such as 0, gets the plain
        // background and the lighter colors.
        boolean isDef = item.getIsDefault() == 1;
        int colorTheme = mContext.getResources().getColor(R.color.theme_color);
        int colorText = mContext.getResources().getColor(R.color.text_title);
        int colorText2 = mContext.getResources().getColor(R.color.text_black_light);
        LinearLayout llBg = helper.getView(R.id.ll_order_address);
        TextView tvName = helper.getView(R.id.tv_address_left_name);
        TextView tvPhone = helper.getView(R.id.tv_address_left_phone);
        TextView tvAddress = helper.getView(R.id.tv_address_left_detail);
        llBg.setBackgroundResource(isDef ? R.drawable.ic_address_default : R.drawable.ic_address);
        tvName.setTextColor(isDef ? colorText : colorText2);
        tvPhone.setTextColor(isDef ? colorText : colorText2);
        tvAddress.setTextColor(isDef ? colorText : colorText2);
        // The same three variables now point at the second set of views, so the first set is not
        // touched after this.
        tvName = helper.getView(R.id.tv_address_name);
        tvPhone = helper.getView(R.id.tv_address_phone);
        tvAddress = helper.getView(R.id.tv_address_detail);
        // Default rows show this set in the theme color and all others in the title color.
        tvName.setTextColor(isDef ? colorTheme : colorText);
        tvPhone.setTextColor(isDef ? colorTheme : colorText);
        tvAddress.setTextColor(isDef ? colorTheme : colorText);
        tvName.setText(item.getConsignee());
        tvPhone.setText(item.getMobile());
        tvAddress.setText(item.getAddress());
    }
}
