package com.draranex.pocketoffice.widget.pulltozoomrefresh.recyclerviewex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with header items in front of the content. View types 0 and 1 are kept for
 * the header items (they span the whole row); content items have type {@link #TYPE_CONTENT}, and
 * subclasses see content positions (0 = first content item).
 */
public abstract class ZoomRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_CONTENT = 2;

    /** A header item: its view type (0 or 1) and the holder of its view. */
    public static class HeaderItem {
        final int type;
        final RecyclerView.ViewHolder holder;

        public HeaderItem(int type, RecyclerView.ViewHolder holder) {
            this.type = type;
            this.holder = holder;
        }
    }

    protected final Context context;
    private final List<HeaderItem> headers = new ArrayList<>();

    public ZoomRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract int getContentItemCount();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public void addHeaderView(HeaderItem item) {
        headers.add(item);
        notifyDataSetChanged();
    }

    /** The view of the first header item, or null. */
    View getHeaderView() {
        return headers.isEmpty() ? null : headers.get(0).holder.itemView;
    }

    @Override
    public int getItemCount() {
        return headers.size() + getContentItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? headers.get(position).type : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (HeaderItem header : headers) {
            if (header.type == viewType) {
                return header.holder;
            }
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            onBindContentViewHolder(holder, position - headers.size());
        }
    }
}
