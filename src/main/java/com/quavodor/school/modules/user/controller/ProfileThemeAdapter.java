/*
 * Grid adapter that shows one swatch per theme from a map keyed by position. Each swatch's
 * background is tinted with the theme's RGB string and labelled with the theme name. Tapping a
 * swatch passes its position to ProfileThemeSelectionActivity.postProfileColorTheme, so the
 * context given to the constructor must be that activity.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.Theme;

import java.util.HashMap;

public class ProfileThemeAdapter extends BaseAdapter {

    /**
     * Entries are looked up by keys 0 to size-1, so the map needs consecutive integer keys from 0
     * for every position to resolve.
     */
    private HashMap<Integer, Theme> theme_list;
    private Context context;

    public ProfileThemeAdapter(Context context, HashMap<Integer, Theme> theme_list) {
        this.theme_list = theme_list;
        System.out.println("theme_list size " + theme_list);
		this.context = context;
	}

	@Override
    public int getCount() {
        return theme_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, and the colour, label and click listener are set on
        // every call so a recycled view shows its new position.
        View gridView = convertView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (gridView == null) {
            gridView = inflater.inflate(R.layout.profile_theme_grid_view_item, null);
        }
        // The layout's background must be a GradientDrawable for the cast below, and parseColor
        // throws on an RGB string it cannot read.
        FrameLayout theme_item_layout = (FrameLayout) gridView.findViewById(R.id.theme_item_fl);
        ((GradientDrawable) theme_item_layout.getBackground()).setColor(Color.parseColor(theme_list.get(position).getRgb()));

        TextView theme_label = (TextView) gridView.findViewById(R.id.grid_item_label);
        theme_label.setText(theme_list.get(position).getName());   
        // position is final so this listener can capture it and report which swatch was tapped.
        theme_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileThemeSelectionActivity)context).postProfileColorTheme(position);
            }
        });

        return gridView;
    }

}
