/*
 * Binds each friend in the list it is given to one grid cell and records taps on the cell.
 * Selection lives in two collections that toggle keeps in step: an id set, which getView and the
 * click handler read to show or hide the check mark, and a list in pick order, which the caller
 * reads. The friends list is read by position on every call.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The friends grid of the share screen. Tapping a friend selects or unselects it; selections are
 * kept by user id, so they survive the search filter rebuilding the list.
 */
public class FeedShareWithMNFriendsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<User> friends;
    /**
     * Within this class only toggle changes selectedIds or selectedFriends, so both always hold
     * the same ids.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    private final ArrayList<User> selectedFriends = new ArrayList<>();

    public FeedShareWithMNFriendsAdapter(Context context, ArrayList<User> friends) {
        this.context = context;
        // The list is kept by reference, not copied, so getCount and getView see the caller's
        // current content.
        this.friends = friends;
    }

    /**
     * The selected friends, in the order they were picked.
     */
    public ArrayList<User> getSelectedFriendsUserIdList() {
        // This is the live list, not a copy, so later taps change what the caller already holds.
        return selectedFriends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public User getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user id is the item id, so an item keeps the same id when the list is filtered.
        return friends.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell keeps the previous friend's values, so every field below is set
            // again on each bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.feed_share_friend_item, parent, false);
        }
        final User friend = friends.get(position);
        ImageView ivPicture = convertView.findViewById(R.id.ivShareFriendPicture);
        final ImageView ivSelected = convertView.findViewById(R.id.ivShareFriendSelected);
        TextView tvName = convertView.findViewById(R.id.tvShareFriendName);
        tvName.setText(friend.getName());
        if (!TextUtils.isEmpty(friend.getImage())) {
            Picasso.with(context).load(friend.getImage()).into(ivPicture);
        } else {
            // This stops a pending load from putting the previous friend's picture into the reused
            // view.
            Picasso.with(context).cancelRequest(ivPicture);
            ivPicture.setImageDrawable(null);
        }
        ivSelected.setVisibility(selectedIds.contains(friend.getId()) ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind, so it holds this position's friend and this
        // cell's check mark.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(friend);
                ivSelected.setVisibility(selectedIds.contains(friend.getId()) ? View.VISIBLE : View.GONE);
            }
        });
        return convertView;
    }

    private void toggle(User friend) {
        // Set.remove returns true when the id was already there, which means this tap unselects
        // the friend. The list entry is then found by id rather than by object. For example,
        // picking 5 and then 9 and tapping 5 again leaves [9].
        if (selectedIds.remove(friend.getId())) {
            for (int i = 0; i < selectedFriends.size(); i++) {
                if (selectedFriends.get(i).getId() == friend.getId()) {
                    selectedFriends.remove(i);
                    break;
                }
            }
        } else {
            // A new pick goes to the end of the list, which keeps the pick order.
            selectedIds.add(friend.getId());
            selectedFriends.add(friend);
        }
    }
}
