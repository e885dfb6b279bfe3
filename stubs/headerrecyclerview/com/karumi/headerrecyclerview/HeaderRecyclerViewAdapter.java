// Stand-in for Karumi's HeaderRecyclerView library (com.karumi.headerrecyclerview), which no
// registry here serves: a RecyclerView adapter with an optional header row, the items, and an
// optional footer row. Written from the app's adapters that extend it.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -3;
    private static final int TYPE_FOOTER = -4;

    private H header;
    private List<T> items;
    private F footer;

    /** The header row shows while a header is set; the footer row while a footer is set. */
    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /** The item at an index of the items (not counting the header row). */
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return rowCount();
    }

    private int rowCount() {
        int count = items == null ? 0 : items.size();
        if (header != null) {
            count++;
        }
        if (footer != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0) {
            return TYPE_HEADER;
        }
        if (footer != null && position == rowCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, viewType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
    }

    /** Items are bound with their index in the items; header and footer with the row position. */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder(holder, position);
                break;
            default:
                onBindItemViewHolder(holder, header != null ? position - 1 : position);
                break;
        }
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);
}
