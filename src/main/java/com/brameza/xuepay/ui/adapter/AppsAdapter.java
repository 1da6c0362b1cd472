package com.brameza.xuepay.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用页：分组标题和应用
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppEntity> entities = new ArrayList<>();

    public void setEntities(List<AppEntity> list) {
        entities.clear();
        entities.addAll(list);
        notifyDataSetChanged();
    }

    public AppEntity getEntity(int position) {
        return entities.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(entities.get(position).getAppName());
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
