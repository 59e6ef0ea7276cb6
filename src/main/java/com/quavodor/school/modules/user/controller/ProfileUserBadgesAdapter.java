/*
 * Grid adapter with one cell per entry of RewardsAndBadges.BADGE_NAMES. Each cell asks the
 * detailed badges for the level at its position and picks the icon from BADGE_ICONS by position
 * and level. The badge name is shown as the caption.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;

/**
 * One cell per badge, in RewardsAndBadges.BADGE_NAMES order, showing the medal the user earned
 * or the grey badge when none.
 */
public class ProfileUserBadgesAdapter extends BaseAdapter {

    /**
     * Per badge: gold, silver, bronze, not earned.
     */
    private static final int[][] BADGE_ICONS = {
            {R.drawable.dedicated_gold, R.drawable.dedicated_silver, R.drawable.dedicated_bronze, R.drawable.dedicated_no_badge},
            {R.drawable.studious_gold, R.drawable.studious_silver, R.drawable.studious_bronze, R.drawable.studious_no_badge},
            {R.drawable.enthusiast_gold, R.drawable.enthusiast_silver, R.drawable.enthusiast_bronze, R.drawable.enthusiast_no_badge},
            {R.drawable.fun_learner_gold, R.drawable.fun_learner_silver, R.drawable.fun_learner_bronze, R.drawable.fun_learner_no_badge},
            {R.drawable.well_connected_gold, R.drawable.well_connected_silver, R.drawable.well_connected_bronze, R.drawable.well_connected_no_badge},
            {R.drawable.enlightened_gold, R.drawable.enlightened_silver, R.drawable.enlightened_bronze, R.drawable.enlighten_no_badge},
            {R.drawable.autobiographer_gold, R.drawable.autobiographer_silver, R.drawable.autobiographer_bronze, R.drawable.autobiaographer_no_badges}};

    private final Context context;
    /**
     * Read on each getView, so the grid shows whatever levels this object holds when it redraws.
     */
    private final RewardsAndBadges rewardsAndBadges;

    public ProfileUserBadgesAdapter(Context context, RewardsAndBadges rewardsAndBadges) {
        this.context = context;
        this.rewardsAndBadges = rewardsAndBadges;
    }

    @Override
    public int getCount() {
        // The count follows BADGE_NAMES, so BADGE_ICONS needs a row for every name, in the same
        // order.
        return RewardsAndBadges.BADGE_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return RewardsAndBadges.BADGE_NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.profile_user_badge_item, parent, false);
        // The level is the column in BADGE_ICONS, 0 gold through 3 not earned; e.g. level 1 at
        // position 0 gives dedicated_silver.
        int level = rewardsAndBadges.getDetailedBadges().getBadgeLevel(position);
        ((ImageView) cell.findViewById(R.id.ivBadge)).setImageResource(BADGE_ICONS[position][level]);
        ((TextView) cell.findViewById(R.id.tvBadgeName)).setText(RewardsAndBadges.BADGE_NAMES[position]);
        return cell;
    }
}
