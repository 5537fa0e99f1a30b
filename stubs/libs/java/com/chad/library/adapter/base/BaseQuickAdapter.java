package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter, written from this app's calls:
 * binds the caller's own list (kept, never copied) through convert(), with header views, footer
 * views, an empty view and item clicks that report the data position.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    /** View type of the rows that hold a header, footer or empty view; data types never reach it. */
    private static final int BOX_TYPE = Integer.MIN_VALUE;

    protected Context mContext;
    protected List<T> mData;
    private final int mLayoutResId;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private View mEmptyView;
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        mHeaders.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
        notifyDataSetChanged();
    }

    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup parent) {
        mEmptyView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Rows between the headers and the footers: the data, or the empty view when there is none. */
    private int middleCount() {
        return mData.isEmpty() && mEmptyView != null ? 1 : mData.size();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + middleCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - mHeaders.size();
        if (index < 0 || index >= mData.size()) {
            return BOX_TYPE;
        }
        return getDefItemViewType(index);
    }

    /** View type of the data row at index; the multi-type adapter maps it from the item. */
    int getDefItemViewType(int index) {
        return 0;
    }

    /** Layout of a data row of the given view type; a plain adapter has one for every type. */
    int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == BOX_TYPE) {
            // A header, footer or empty view is moved into whichever box row shows it at bind time.
            LinearLayout box = new LinearLayout(mContext);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = box;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int index = position - mHeaders.size();
        if (index >= 0 && index < mData.size()) {
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
            }
            convert(holder, mData.get(index));
            return;
        }
        View content = index < 0 ? mHeaders.get(position)
                : index < middleCount() ? mEmptyView : mFooters.get(index - middleCount());
        ViewGroup box = (ViewGroup) holder.itemView;
        if (content.getParent() != box) {
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            box.removeAllViews();
            box.addView(content);
        }
    }

    private void onItemClick(K holder, View view) {
        // Looked up at click time: the listener may be set after the adapter.
        int index = holder.getLayoutPosition() - mHeaders.size();
        if (mOnItemClickListener != null && index >= 0 && index < mData.size()) {
            mOnItemClickListener.onItemClick(this, view, index);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
