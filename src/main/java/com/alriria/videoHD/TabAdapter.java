/*
 * Adapter that keeps no copy of the tabs: count, items and row text are read from the static Tabs
 * list at each call, so the rows follow whatever Tabs holds when the list asks.
 */
package com.alriria.videoHD;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists the open tabs, one row each with the tab's address, or "Home" before it has one.
 */
public class TabAdapter extends BaseAdapter {
    private Context context;

    public TabAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Tabs.getTabCount();
    }

    @Override
    public Object getItem(int position) {
        return Tabs.getTab(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when an earlier tab is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they come; new ones are inflated from the platform's
        // one-line text layout.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        String url = Tabs.getTab(position).getWebView().getUrl();
        row.setText(url != null ? url : "Home");
        return row;
    }
}
