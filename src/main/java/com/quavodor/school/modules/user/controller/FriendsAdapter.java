/*
 * Renders a list of users as rows in one of three layouts chosen by the tag given to the
 * constructor: "accept_frnd", "add_frnd" or "friends". The accept, reject and add controls in a
 * row show the shared progress dialog and start a FriendsManager request, passing this adapter as
 * the listener. The result comes back to onAPIResponse, which reads a one-entry JSON object
 * mapping a user id to a status, shows a toast and, when hosted in FriendsActivity, reports the id
 * and an action word through ListCallBack. Tapping a row opens OtherUserProfilePageActivity and
 * records a status label in the static statusRequest. The error callbacks only dismiss the dialog.
 */
package com.quavodor.school.modules.user.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements OnAPIResponseListener{
    private Context mContext;
    private List<User> friendRequests;
    private String tag;
    /**
     * Static, so it is shared by every adapter instance; gotoOtherUserProfilePageActivity writes
     * it just before launching the profile page, and the last write wins.
     */
    public static String statusRequest;
    /**
     * One dialog per adapter, reused by every row's request and dismissed by each listener
     * callback.
     */
    private Dialog dialog;
    private LayoutInflater mInflater;
    private ListCallBack listCallBackListener;

    public void setListCallBackListener(ListCallBack listCallBackListener) {
        this.listCallBackListener = listCallBackListener;
    }

    /**
     * Lets the host remove or update a row after a server action; it receives the user id and one
     * of "accept", "reject", "invite" or "cancelled".
     */
    public static interface ListCallBack{
        public void setCallBack(String id, String status);
    }

    /**
     * Shows the progress dialog as soon as the adapter is built and leaves the user list and tag
     * unset.
     */
    public FriendsAdapter(Context mContext) {
        this.mContext = mContext;
        dialog = ProfileUtils.createDialog(mContext);
        dialog.show();
    }

    /**
     * Creates the dialog but does not show it; a row action shows it later.
     */
    public FriendsAdapter(Context mContext, List<User> friendRequests,String tag) {
        this.mContext = mContext;
        this.friendRequests = friendRequests;
        this.tag = tag;
        dialog = ProfileUtils.createDialog(mContext);
    }

    @Override
    public int getCount() {
        return friendRequests.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the User; callers needing the user must index
        // friendRequests.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row view is inflated on every call.
        final User friendRequest = friendRequests.get(position);
        View layoutView = null;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String mutualFriendsString = friendRequest.getMutualFriends();
        // This is an exact string match on the count, so "1" becomes "1 Mutual Friend" while "0"
        // and "3" become "0 Mutual Friends" and "3 Mutual Friends". getMutualFriends must not
        // return null, or equals throws.
        if(mutualFriendsString.equals("1")){
            mutualFriendsString =  mutualFriendsString + " Mutual Friend";
        } else{
            mutualFriendsString =  mutualFriendsString + " Mutual Friends";
        }

        TextView friendLabel;
        ImageView tickMark;
        // Tags are matched ignoring case. A tag matching none of the three branches leaves
        // layoutView null, and that null is returned.
        if(tag.equalsIgnoreCase("accept_frnd")){
            // Inflating with a null parent drops the root's layout params, hence the InflateParams
            // suppression; the other branches pass parent with attachToRoot false.
            layoutView = mInflater.inflate(R.layout.profile_accept_frnd_req_notification, null);
            ((TextView) layoutView.findViewById(R.id.user_name_tv)).setText(friendRequest.getName());
            ((TextView) layoutView.findViewById(R.id.board_grade_tv)).setText(friendRequest.getBoard()+" "+friendRequest.getGrade());
            ((TextView) layoutView.findViewById(R.id.mutual_friends_tv)).setText(mutualFriendsString);

            ImageView profilePic = (ImageView) layoutView.findViewById(R.id.profile_pic);
            Picasso.with(mContext).load(friendRequest.getImage()).placeholder(R.drawable.default_image).into(profilePic);

            ImageView closeBtnImgv = (ImageView) layoutView.findViewById(R.id.imgClose);
            closeBtnImgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                    FriendsParser parser = new FriendsParser();
                    FriendsManager manager = new FriendsManager(parser,FriendsAdapter.this);
                    // The stored user id must parse as an int, or parseInt throws
                    // NumberFormatException before any request is sent.
                    manager.rejectFriendRequests("REJECT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), friendRequest.getId());
                }
            });

            final Button btnAccept = (Button)layoutView.findViewById(R.id.btnAccept);
            btnAccept.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The text turns white while pressed and back to black on release or cancel.
                    // The accept request is sent only on ACTION_UP, and a cancelled gesture sends
                    // nothing.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            btnAccept.setTextColor(mContext.getResources().getColor(R.color.white));
                            break;
                        case MotionEvent.ACTION_UP:
                            btnAccept.setTextColor(mContext.getResources().getColor(R.color.black));
                            dialog.show();
                            FriendsParser parser = new FriendsParser();
                            FriendsManager manager = new FriendsManager(parser,FriendsAdapter.this);
                            manager.acceptFriendRequests("ACCEPT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), friendRequest.getId());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            btnAccept.setTextColor(mContext.getResources().getColor(R.color.black));
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the button's own press and
                    // click handling still runs.
                    return false;
                }
            });

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoOtherUserProfilePageActivity(friendRequest,"accept_frnd");
                }
            });
        } else if(tag.equalsIgnoreCase("add_frnd")){
            layoutView = mInflater.inflate(R.layout.profile_add_frnd_req_notification, parent,false);
            ((TextView) layoutView.findViewById(R.id.find_frnd_user_name_tv)).setText(friendRequest.getName());
            ((TextView) layoutView.findViewById(R.id.board_grade_tv)).setText(friendRequest.getBoard()+" "+friendRequest.getGrade());
            ((TextView) layoutView.findViewById(R.id.mutual_friends_tv)).setText(mutualFriendsString);

            ImageView profilePic = (ImageView) layoutView.findViewById(R.id.profile_pic_imgv);
            Picasso.with(mContext).load(friendRequest.getImage()).placeholder(R.drawable.default_image).into(profilePic);

            final Button addFrndBtn = (Button) layoutView.findViewById(R.id.profile_invite_add_frnd__btn);
            addFrndBtn.setVisibility(View.VISIBLE);
            addFrndBtn.setText("Add");
            addFrndBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addFrndBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        addFrndBtn.setTextColor(mContext.getResources().getColor(R.color.black));
                        dialog.show();
                        FriendsParser parser = new FriendsParser();
                        FriendsManager manager = new FriendsManager(parser,FriendsAdapter.this);
                        // Same press handling as the accept button, but sends a friend request to
                        // this row's user.
                        manager.sendFriendRequests("SEND_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), friendRequest.getId());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        addFrndBtn.setTextColor(mContext.getResources().getColor(R.color.black));
                        break;
                }
                return false;
            }
            });

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoOtherUserProfilePageActivity(friendRequest,"add_frnd");
                }
            });

        } else if(tag.equalsIgnoreCase("friends")){
            layoutView = mInflater.inflate(R.layout.profile_add_frnd_req_notification, parent,false);
            ((TextView) layoutView.findViewById(R.id.find_frnd_user_name_tv)).setText(friendRequest.getName());
            ((TextView) layoutView.findViewById(R.id.board_grade_tv)).setText(friendRequest.getBoard()+" "+friendRequest.getGrade());
            ((TextView) layoutView.findViewById(R.id.mutual_friends_tv)).setText(mutualFriendsString);

            ImageView profilePic = (ImageView) layoutView.findViewById(R.id.profile_pic_imgv);
            Picasso.with(mContext).load(friendRequest.getImage()).placeholder(R.drawable.default_image).into(profilePic);

            // A confirmed friend gets the tick and the friend label and opens the profile as
            // "friends". Otherwise the label reads "Request Sent" and the profile opens as
            // "request_sent".
            if(friendRequest.getIsFriend()){
                tickMark = (ImageView) layoutView.findViewById(R.id.tick_mark_imgv);
                tickMark.setVisibility(View.VISIBLE);
                friendLabel = (TextView) layoutView.findViewById(R.id.tvFriend);
                friendLabel.setVisibility(View.VISIBLE);
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoOtherUserProfilePageActivity(friendRequest,"friends");
                    }
                });
            }
            else{
                friendLabel = (TextView) layoutView.findViewById(R.id.tvFriend);
                friendLabel.setVisibility(View.VISIBLE);
                friendLabel.setText("Request Sent");
                layoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoOtherUserProfilePageActivity(friendRequest,"request_sent");
                    }
                });
            }

            // On another user's friends list, both markers are hidden whatever the friendship
            // state, after the branches above set them.
            if(mContext instanceof OtherUserFriendsActivity){
                friendLabel = (TextView) layoutView.findViewById(R.id.tvFriend);
                tickMark = (ImageView) layoutView.findViewById(R.id.tick_mark_imgv);
                friendLabel.setVisibility(View.GONE);
                tickMark.setVisibility(View.GONE);
            }
        }

        return layoutView; 
    }

    private void gotoOtherUserProfilePageActivity(User user, String statusRequest) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", user);
        // The "parent" extra is set only for the two friends activities; any other host sends the
        // bundle without it.
        if(mContext instanceof FriendsActivity){
            bundle.putString("parent","FriendsActivity");
        }
        else if(mContext instanceof OtherUserFriendsActivity){
            bundle.putString("parent","OtherUserFriendsActivity");
        }
        FriendsAdapter.statusRequest = statusRequest;
        ProfileUtils.launchActivity(mContext, OtherUserProfilePageActivity.class,bundle);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        String message;
        String id = null;
        // Only successful responses for the three friend-request tags are parsed. Every other
        // response goes straight to the final dismiss.
        if(appData != null && appData.isSucceeded()
                && (tag.equalsIgnoreCase("REJECT_FRIEND_REQUEST") || tag.equalsIgnoreCase("ACCEPT_FRIEND_REQUEST")
                || tag.equalsIgnoreCase("SEND_FRIEND_REQUEST"))){
            String status = null;
            try {
                // The response holds a single entry: the user id mapped to the new status
                JSONObject jsonObject = new JSONObject((String)appData.getData());
                // The first key of the iterator is taken as the user id. For {"42":"accepted"}, id
                // is "42", status is "accepted", the toast reads "Friend Request Accepted", and a
                // FriendsActivity host gets setCallBack("42", "accept"). An empty object makes
                // next() throw NoSuchElementException, which the JSONException catch does not
                // handle.
                id = String.valueOf(jsonObject.keys().next());
                status = jsonObject.getString(id);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the dialog is closed and no toast is shown.
                if(dialog != null) dialog.dismiss();
                return;
            }
            // Unknown statuses are shown as they are
            message = status;
            if(status.equals("accepted")){
                message = "Friend Request Accepted";
                if (mContext instanceof FriendsActivity) {
                    // The callback is used only when the host is FriendsActivity; other hosts just
                    // get the toast.
                    listCallBackListener.setCallBack(id, "accept");
                }
            }
            else if(status.equals("rejected")){
                message = "Friend Request Rejected";
                if (mContext instanceof FriendsActivity) {
                    listCallBackListener.setCallBack(id, "reject");
                }
            } else if(status.equals("invited")) {
                message = "Friend Request Sent";
                if (mContext instanceof FriendsActivity) {
                    listCallBackListener.setCallBack(id, "invite");
                }
            } else if(status.equals("not_friend")) {
                message = "Friend Removed";
            } else if(status.equals("unfriended")) {
                message = "Friend Removed";
                if (mContext instanceof OtherUserProfilePageActivity) {
                    ((OtherUserProfilePageActivity)mContext).decrementFrndsCount();
                }
            } else if(status.equals("cancelled")) {
                message = "Cancelled";
                if (mContext instanceof FriendsActivity) {
                    listCallBackListener.setCallBack(id, "cancelled");
                }
            }
            ProfileUtils.showToast(mContext, message);
            if(dialog != null) dialog.dismiss();
        }
        // Runs for every response, including failures and unrelated tags, so the dialog never
        // stays open after a reply.
        if(dialog != null)dialog.dismiss();
    }

    @Override
    public void onInternalServerError(String tag, String message) {
        // Server errors close the dialog without any message to the user.
        if(dialog != null) dialog.dismiss();
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String message) {
        if(dialog != null) dialog.dismiss();
    }

}
