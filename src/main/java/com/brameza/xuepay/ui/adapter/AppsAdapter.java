/*
 * Shows a flat list of group titles and apps built from group entities. Each rendered row is a
 * plain TextView. App rows are centred and open their connUrl in the web container with the app
 * name as title. Title rows are aligned to the start and are not clickable.
 */
package com.brameza.xuepay.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.AppEntity;
import com.brameza.xuepay.util.JsonUtil;
import com.brameza.xuepay.util.NewsNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用页：分组标题和应用
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppEntity> entities = new ArrayList<>();

    /**
     * 分组展开为标题和其后的应用
     */
    public void setEntities(List<AppEntity> list) {
        // This replaces the list rather than appending to it. For example, [group G with apps X
        // and Y, app Z] becomes G, X, Y, Z. A group whose apps field is not an array adds only its
        // title, because parseList returns an empty list.
        entities.clear();
        for (AppEntity entity : list) {
            entities.add(entity);
            if (!entity.isApp) {
                entities.addAll(JsonUtil.parseList(entity.getApps(), AppEntity.class));
            }
        }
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
        AppEntity entity = entities.get(position);
        TextView view = (TextView) holder.itemView;
        view.setGravity(entity.isApp ? Gravity.CENTER : Gravity.START);
        view.setPadding(16, 24, 16, 24);
        view.setText(entity.isApp ? entity.getAppName() : entity.getTitle());
        // 点击应用打开其页面
        view.setOnClickListener(entity.isApp ? v -> openApp(v.getContext(), entity) : null);
    }

    private void openApp(Context context, AppEntity entity) {
        context.startActivity(NewsNavigator.webPage(context, entity.getConnUrl()).putExtra("title", entity.getAppName()));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
