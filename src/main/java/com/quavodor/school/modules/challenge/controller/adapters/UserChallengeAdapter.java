/*
 * Feeds a RecyclerView with a header type at position 0 and item rows after it. getItemCount is
 * therefore the set count plus one, and onBindViewHolder reads mDataList at position - 1.
 * notifyAbtUserChallengeData replaces the list, turning null into an empty list, so the header
 * alone still shows. An item shows a not-played prompt when getTotalWin() is -1; otherwise it
 * shows the win, loss and tie counts and the score out of 60.
 */
package com.quavodor.school.modules.challenge.controller.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.modules.challenge.model.data.UserChallengesData;

import java.util.ArrayList;

/**
 * The sets of one challenge topic: a full-width header at position 0, then one cell per set, so
 * set i is at adapter position i + 1. A set the user has not played (win, loss and tie of -1)
 * invites him to play; a played one shows his score and how his challenges went.
 */
public class UserChallengeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and used by onCreateViewHolder to pick a layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    /**
     * getItemCount reads its size, so the constructor needs a non-null list;
     * notifyAbtUserChallengeData swaps null for an empty one.
     */
    private ArrayList<UserChallengesData> mDataList;

    public UserChallengeAdapter(Context context, ArrayList<UserChallengesData> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void notifyAbtUserChallengeData(ArrayList<UserChallengesData> dataList) {
        mDataList = dataList != null ? dataList : new ArrayList<UserChallengesData>();
        notifyDataSetChanged();
    }

    public boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list still gives 1, for the header.
        return mDataList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.list_item_user_challenge_header, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.list_item_user_challenge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header text is fixed and does not depend on the data.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTv.setText(
                    "Play a set against the clock, then challenge your friends to beat your score.");
            return;
        }

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Shifted by one for the header: adapter position 3 shows the set at index 2.
        UserChallengesData data = mDataList.get(position - 1);
        itemHolder.setNameTv.setText(data.getName());
        // Only the win count is checked to decide that the set was not played.
        if (data.getTotalWin() == -1) {
            itemHolder.resultTv.setText("Not played yet");
            itemHolder.scoreTv.setText("Tap to play");
        } else {
            itemHolder.resultTv.setText("W " + data.getTotalWin() + "   L " + data.getTotalLoss()
                    + "   T " + data.getmTotalTie());
            // The score is shown out of 60, the full time of a set.
            itemHolder.scoreTv.setText("Score " + data.getScore() + "/60 - tap to challenge friends");
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerTv;

        HeaderViewHolder(View view) {
            super(view);
            headerTv = (TextView) view.findViewById(R.id.tv_user_challenge_header);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView setNameTv;
        final TextView resultTv;
        final TextView scoreTv;

        ItemViewHolder(View view) {
            super(view);
            setNameTv = (TextView) view.findViewById(R.id.tv_user_challenge_set_name);
            resultTv = (TextView) view.findViewById(R.id.tv_user_challenge_result);
            scoreTv = (TextView) view.findViewById(R.id.tv_user_challenge_score);
        }
    }
}
