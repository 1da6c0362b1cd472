/*
 * Shows the home function menu as cells of name and icon, inflated from a layout. Clicking an item
 * that has a connUrl opens it in the web container through openApp, which other code can also
 * call. An item with no connUrl stands for "all" and asks the hosting activity to switch to the
 * apps tab.
 */
package com.brameza.xuepay.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.entity.AppInfo;
import com.brameza.xuepay.ui.activity.MainActivity;
import com.brameza.xuepay.util.NewsNavigator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import brameza.commerce.R;

/**
 * 首页功能菜单：应用名称和图标，点击打开应用页面；没有地址的"全部"打开应用页
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<AppInfo> items = new ArrayList<>();

    public void setMenuItems(List<AppInfo> list) {
        // This replaces the items rather than appending.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 在网页容器中打开应用页面
     */
    public static void openApp(Context context, AppInfo app) {
        context.startActivity(NewsNavigator.webPage(context, app.getConnUrl()).putExtra("title", app.getAppName()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_item_menu, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppInfo app = items.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.menu_name)).setText(app.getAppName());
        ((SimpleDraweeView) view.findViewById(R.id.menu_icon)).setImageURI(app.getPciUrl());
        view.setOnClickListener(v -> {
            if (app.getConnUrl() == null) {
                ((MainActivity) v.getContext()).switchToApps();
            } else {
                openApp(v.getContext(), app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
