/*
 * Lays out an optional header view, the message rows and an optional footer as one list. Adapter
 * positions are shifted by the header, while click positions and getItem use row indexes. The
 * header and footer are each a single view instance that is handed in, not inflated per holder.
 */
package com.brameza.xuepay.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.ObjMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表，带头部和底部视图；点击位置与getItem按数据位置计
 */
public class HomeMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ROW = 0;
    private static final int HEADER = 1;
    private static final int FOOTER = 2;
    private final List<ObjMessage> rows = new ArrayList<>();
    private View header;
    private View footer;
    private OnItemClickListener listener;

    /**
     * This replaces any earlier header without notifying the list, so it should be set before the
     * list is shown.
     */
    public void addHeaderView(View view) {
        header = view;
    }

    public void addFooterView(View view) {
        footer = view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Object getItem(int position) {
        // Out-of-range indexes, such as -1 or rows.size(), return null instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public void replaceData(List<ObjMessage> list) {
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with a header and three rows, position 0 is HEADER, 1 to 3 are ROW, and 4
        // is FOOTER.
        if (position < headerCount()) {
            return HEADER;
        }
        return position - headerCount() < rows.size() ? ROW : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer reuse their one stored view each, so each can back only one
        // holder.
        View view = viewType == HEADER ? header : viewType == FOOTER ? footer : new TextView(parent.getContext());
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (viewType == ROW) {
            view.setPadding(32, 24, 32, 24);
            view.setOnClickListener(v ->
                    listener.onItemClick(this, v, holder.getAdapterPosition() - headerCount()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ROW) {
            ObjMessage message = rows.get(position - headerCount());
            ((TextView) holder.itemView).setText(message.getTitle() + "\n" + message.getCreateDate());
        }
    }

    @Override
    public int getItemCount() {
        // The count is header plus rows plus footer, for example 1 + 3 + 1 = 5.
        return headerCount() + rows.size() + (footer == null ? 0 : 1);
    }

    public interface OnItemClickListener {
        void onItemClick(HomeMessageAdapter adapter, View view, int position);
    }
}
