/*
 * Adapter over an array of rank and points labels that picks its row layout from the type of
 * fragment passed in. For ProfileUserRankFragment each row shows its label once. For
 * ProfileUserPointsFragment it shows the same label in both the user's slot and the other user's
 * slot.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavodor.school.R;

public class ProfileRankPointsAdapter extends BaseAdapter {

    private Context context;
    private String ranksPointsLabel[];
    private Fragment fragment;
    private int bgColor[] = new int[] { R.color.profile_find_frnds_card_bg, R.color.profile_add_address_card_bg,
            R.color.profile_add_marks_card_bg, R.color.profile_add_school_card_bg };

    public ProfileRankPointsAdapter(Context context, String[] ranksPointsLabel, Fragment fragment) {
        this.context = context;
        this.ranksPointsLabel = ranksPointsLabel;
        this.fragment = fragment;
    }

    public int getCount() {
        return ranksPointsLabel.length;
    }

    /**
     * Item and id are both just the position, since rows carry nothing beyond the label array.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new view on every call without using convertView; a fragment of any other type
     * leaves gridView null, and that null is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = null;
        if (fragment instanceof ProfileUserRankFragment) {
            gridView = inflater.inflate(R.layout.profile_rank_and_points_adapter_item, null);
            TextView ll = (TextView) gridView.findViewById(R.id.rank_points_labeltv);
            ll.setText(ranksPointsLabel[position]);
        } else if (fragment instanceof ProfileUserPointsFragment) {
            gridView = inflater.inflate(R.layout.profile_rank_and_points_comparion_with_selected_user_adapter_item,
                    null);
            TextView tv = (TextView) gridView.findViewById(R.id.rank_points_your_labeltv);
            tv.setText(ranksPointsLabel[position]);
            tv = (TextView) gridView.findViewById(R.id.rank_points_other_labeltv);
            tv.setText(ranksPointsLabel[position]);
        }
        return gridView;
    }

}
