/*
 * Binds LeaderBoardUserDataModel rows to list_item_leaderboard, reusing recycled views through a
 * ViewHolder. The list is held by reference and swapped through notifyUpdatedDataToAdapter, and a
 * null list counts as empty. The row whose id, as text, equals ProfileUtils.getUserId() is drawn
 * bold.
 */
package com.quavodor.school.modules.challenge.controller.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.ArrayList;

/**
 * Rows of a leaderboard tab: rank, picture, name and wins. The signed-in user's row is bold.
 */
public class LeaderBoardListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * May be null, in which case getCount reports 0 and no rows are bound.
     */
    private ArrayList<LeaderBoardUserDataModel> mDataList;

    public LeaderBoardListAdapter(Context context, ArrayList<LeaderBoardUserDataModel> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * The adapter shows the given list itself, not a copy.
     */
    public void notifyUpdatedDataToAdapter(ArrayList<LeaderBoardUserDataModel> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public LeaderBoardUserDataModel getItem(int position) {
        // Only called for positions below getCount.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_leaderboard, parent, false);
            holder = new ViewHolder();
            holder.rankTv = (TextView) convertView.findViewById(R.id.tv_leaderboard_rank);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.iv_leaderboard_avatar);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_leaderboard_name);
            holder.winsTv = (TextView) convertView.findViewById(R.id.tv_leaderboard_wins);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LeaderBoardUserDataModel data = getItem(position);
        holder.rankTv.setText(String.valueOf(data.getRank()));
        holder.nameTv.setText(data.getUserName());
        // Singular only for exactly one: "1 win", "0 wins", "3 wins".
        holder.winsTv.setText(data.getTotalWin() + (data.getTotalWin() == 1 ? " win" : " wins"));
        // The placeholder shows until the network image arrives, and replaces the picture a
        // recycled row had before.
        holder.avatarIv.setImageResource(R.drawable.profile);
        Utils.fetchImageFromNetwork(data.getUserImageUrl(), holder.avatarIv);

        // The model's id is turned into text before comparing, so id 17 matches "17".
        boolean isCurrentUser = String.valueOf(data.getUserId()).equals(ProfileUtils.getUserId());
        int style = isCurrentUser ? Typeface.BOLD : Typeface.NORMAL;
        // Every row sets its style, bold or normal, so a recycled view from the user's row does
        // not stay bold.
        holder.nameTv.setTypeface(null, style);
        holder.rankTv.setTypeface(null, style);
        holder.winsTv.setTypeface(null, style);
        return convertView;
    }

    private static class ViewHolder {
        TextView rankTv;
        ImageView avatarIv;
        TextView nameTv;
        TextView winsTv;
    }
}
