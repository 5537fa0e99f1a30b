/*
 * Lists CaptureGoods rows, each with a name and a GoodsCounter. The counter's plus and minus
 * callbacks change the item's count in place. Minus on a count of 1 removes the row from the
 * adapter's data instead. Every change redraws the whole list through notifyDataSetChanged.
 */
package com.welmelor.service.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welmelor.service.R;
import com.welmelor.service.entity.CaptureGoods;
import com.welmelor.service.ui.GoodsCounter;

import java.util.List;

public class CaptureAdapter extends BaseQuickAdapter<CaptureGoods, BaseViewHolder> {

    public CaptureAdapter(List<CaptureGoods> data) {
        super(R.layout.item_capture, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CaptureGoods item) {
        helper.setText(R.id.tv_goods_name, item.getTradeName());
        GoodsCounter counterGoods = helper.getView(R.id.counter_goods);
        counterGoods.setNumber(item.getNum());
        counterGoods.setOnNumberListener(new GoodsCounter.OnNumberListener() {
            @Override
            public void addNumber() {
                // The count is capped at 999; for example, 999 plus 1 stays 999 and the list still
                // refreshes.
                int num = item.getNum() + 1;
                num = num > 999 ? 999 : num;
                changeData(item, num);
            }

            @Override
            public void subNumber() {
                int num = item.getNum() - 1;
                // Reaching zero deletes the entry rather than storing 0.
                if (num == 0) {
                    removeData(item);
                } else {
                    changeData(item, num);
                }
            }

            // Typed input is ignored, so the count changes only through plus and minus.
            @Override
            public void editNumber() {
            }
        });
    }

    private void removeData(CaptureGoods item) {
        // Removes the entry from the adapter's backing list by equality.
        mData.remove(item);
        notifyDataSetChanged();
    }

    private void changeData(CaptureGoods item, int num) {
        item.setNum(num);
        notifyDataSetChanged();
    }
}
