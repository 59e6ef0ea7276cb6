/*
 * List adapter that shows each string of an array as a single text row.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per settings entry, showing its name.
 */
public class SettingsListViewAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held as given; the count, the items and the rows all read this array.
     */
    private final String[] items;

    public SettingsListViewAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is reused when the list passes one back, and only its text is reset, since the row
        // keeps no other state.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(items[position]);
        return row;
    }
}
