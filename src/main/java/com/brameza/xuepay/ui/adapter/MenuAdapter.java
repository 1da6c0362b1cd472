package com.brameza.xuepay.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能菜单
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppInfo> items = new ArrayList<>();

    public void setMenuItems(List<AppInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getAppName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
