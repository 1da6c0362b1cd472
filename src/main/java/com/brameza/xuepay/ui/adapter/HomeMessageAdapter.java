package com.brameza.xuepay.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.ObjMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表，带头部和底部视图
 */
public class HomeMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ObjMessage> rows = new ArrayList<>();
    private View header;
    private View footer;
    private OnItemClickListener listener;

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
        return position < rows.size() ? rows.get(position) : null;
    }

    public void replaceData(List<ObjMessage> list) {
        rows.clear();
        rows.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public interface OnItemClickListener {
        void onItemClick(HomeMessageAdapter adapter, View view, int position);
    }
}
