/*
 * Lists the users grouped in one feed card as rows with a name, school, photo and friend button,
 * skipping the card's first user id. Each row's UserDetail is found by id in the FeedData user
 * map. Tapping "Add as Friend" while online replaces the button with a progress bar and sends a
 * request through FriendsManager. The response arrives in onAPIResponse, which uses the
 * customFriendBean field to find the row, then updates the stored UserDetail and redraws the
 * button. That field is shared by all rows, so each request's listener points it back at its own
 * bean before the handler runs.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.CustomFriendBean;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.UserDetail;
import com.quavodor.school.dashboard.feed.utils.Utils;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AggregateAdapter extends ArrayAdapter<UserDetail> implements OnAPIResponseListener {
    List<Integer> userIds;
    private Context context;
    private LayoutInflater layoutInflater;
    private int layoutId;
    private FeedData feedData;
    private Card card;
    CustomFriendBean customFriendBean;
    private int clickedUserId;


    public AggregateAdapter(Context context, FeedData feedData, int resource, Card card) {
        super(context, resource);
        this.context = context;
        this.feedData = feedData;
        this.layoutInflater = CommonUtils.getLayoutInflater(context);
        this.layoutId = resource;
        this.card = card;
        // The ids are copied into a new list so the removal below does not change the card's own
        // list. The card must hold at least one id, or remove(0) throws.
        userIds = new ArrayList<Integer>(card.getUserIds());
        userIds.remove(0);     // Removing the first id
    }

    @Override
    public int getCount() {
        // The row count is the number of ids left after the first is dropped; a card with ids [7,
        // 12, 15] shows two rows, for 12 and 15.
        return  userIds.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        MLog.e("DEBUG123-AggregateAdapter","feedddd____instant__itemm__calleddd__startt"+ userIds.size());

        MLog.e("DEBUG123-AggregateAdapter","feed_pager__pos==="+position);


        // Rows are recycled, so a reused view keeps its earlier state. For that reason every call
        // below hides the unused sections again and rebinds the friend button and its listener.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, null);
        }

        final AQuery aQuery = new AQuery(convertView);

        final UserDetail userDetail = getUserDetailObject(position);

        initializeView(aQuery);
        // When the map has no entry for the id, the row is returned without any name, photo or
        // friend data being set.
        if (userDetail != null) {
            setFriendView(aQuery, userDetail);
            setQuestionMetaData(aQuery, position, userDetail);
        }

        return convertView;
    }

    /**
     * Hides the parts of the shared row layout that this list does not use and zeroes the name
     * block's margins. The cast assumes the name block sits inside a LinearLayout.
     */
    public void initializeView(AQuery aQuery) {
        aQuery.id(R.id.questionActionAge).gone();  // Action Age
        aQuery.id(R.id.questionViewId).gone();   // Views
        aQuery.id(R.id.FrameLayout1).gone();
        aQuery.id(R.id.answerTopLayoutID).gone();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) aQuery.id(R.id.question_user_name_ll).getView().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        aQuery.id(R.id.feed_crossViewID).gone();
        aQuery.id(R.id.feed_crosss_progressbarId).gone();
    }

    /**
     * Packs the button state into strings: index 0 holds the icon resource id (0 for none), index
     * 1 the label and index 2 the tag. Being a friend takes priority over a pending request, and
     * only the "Add as Friend" case gets tag 1; the others get -1. For example, isFriend=0 with
     * isFriendRequestReceived=1 gives {"0", "Friend Request Sent", "-1"}.
     */
    public String[] getFriendDetails(UserDetail userDetail) {
        String[] friendDetails = new String[3];
        String friendText = "";
        int tag = -1;
        int icon = 0;
        if (userDetail.getIsFriend() == 1) {
            friendText = "Friend";
            tag = -1;
            icon = R.drawable.right;
        } else if (userDetail.getIsFriendRequestReceived() == 1) {
            friendText = "Friend Request Sent";
            tag = -1;
        } else {
            friendText = "Add as Friend";
            tag = 1;
        }
        friendDetails[0] = String.valueOf(icon);
        friendDetails[1] = friendText;
        friendDetails[2] = String.valueOf(tag);
        return friendDetails;
    }

    /**
     * The button's background must be a GradientDrawable or the cast fails. The click listener is
     * rebound on every call, so a recycled view always carries this row's user and tag.
     */
    public void setFriendData(TextView friendView, String friendText, int tag, UserDetail userDetail, int icon, AQuery aQuery) {
        friendView.setVisibility(View.VISIBLE);
        friendView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        friendView.setText(friendText);
        GradientDrawable drawable = (GradientDrawable) friendView.getBackground();
        // The colour is chosen by label text, so this string must match the one written in
        // getFriendDetails; a pending request is highlighted and every other state is transparent.
        if (friendText.equalsIgnoreCase("Friend Request Sent"))
            drawable.setColor(context.getResources().getColor(R.color.feed_selected_color));
        else
            drawable.setColor(context.getResources().getColor(R.color.transparentcolor));
        setFriendViewClickListener(tag, userDetail, aQuery);
    }

    public void setFriendView(AQuery aQuery, UserDetail userDetail) {
        TextView friendView = aQuery.id(R.id.feed_isfriendViewID).getTextView();
        friendView.setVisibility(View.VISIBLE);
        String[] friendDetails = getFriendDetails(userDetail);
        int icon = Integer.parseInt(friendDetails[0]);
        String friendText = friendDetails[1];
        int tag = Integer.parseInt(friendDetails[2]);
        setFriendData(friendView, friendText, tag, userDetail, icon, aQuery);
    }

    public void setFriendViewClickListener(final int tag, final UserDetail userDetail, final AQuery aQuery) {
        final TextView friendView = aQuery.id(R.id.feed_isfriendViewID).getTextView();

        friendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap does nothing unless the button currently reads "Add as Friend", so
                // existing friends and pending requests are never sent again. A tap while offline
                // only shows a toast.
                if (NetworkUtils.isConnected(context)) {
                    if (friendView.getText().equals("Add as Friend"))
                        sendFriendRelatedRequest(tag, userDetail, aQuery);
                } else
                    CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");

            }
        });
    }

    /**
     * Each request keeps its own row data, so a response updates the row that sent it. The
     * progress bar replaces the button until the response is handled.
     */
    public void sendFriendRelatedRequest(int tag, UserDetail userDetail, AQuery aQuery) {
        final CustomFriendBean bean = new CustomFriendBean();
        customFriendBean = bean;
        customFriendBean.setaQuery(aQuery);
        customFriendBean.setUserDetail(userDetail);
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestType) {
                // Restores the shared field to this request's bean before the adapter's handler
                // reads it. A tap on another row may have overwritten the field while this request
                // was in flight.
                customFriendBean = bean;
                AggregateAdapter.this.onAPIResponse(appData, requestType);
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestType) {
                AggregateAdapter.this.onAPIParsingException(e, requestType);
            }

            @Override
            public void onInternalServerError(String responseString, String requestType) {
                AggregateAdapter.this.onInternalServerError(responseString, requestType);
            }
        };

        // The button is made invisible rather than gone, so it keeps its space and the row does
        // not shift while the progress bar shows.
        aQuery.id(R.id.feed_progressBar_friend_rowitem).visible();
        aQuery.id(R.id.feed_isfriendViewID).invisible();
        // Tag 1 sends a friend request and tag 2 accepts one; any other tag makes no call. Both
        // user ids go through Integer.parseInt, so a non-numeric id throws NumberFormatException.
        if (tag == 1) {
            FriendsManager friendsManager = new FriendsManager(new FriendsParser(), listener);
            friendsManager.sendFriendRequests("SEND_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), Integer.parseInt(userDetail.getId()));
        } else if (tag == 2) {
            FriendsManager friendsManager = new FriendsManager(new FriendsParser(), listener);
            friendsManager.acceptFriendRequests("ACCEPT_FRIEND_REQUEST", Integer.parseInt(ProfileUtils.getUserId()), Integer.parseInt(userDetail.getId()));
        }

    }

    /**
     * Returns null for an empty id list or when the map has no entry. The ids are stored as ints
     * but the map is keyed by their string form, so id 42 is looked up as "42".
     */
    public UserDetail getUserDetailObject(int position) {

        UserDetail userDetail = null;
        if (userIds == null || userIds.size() == 0) {
            return userDetail;
        }
        int userId = userIds.get(position);
        userDetail = feedData.getUserDetailMap().get(String.valueOf(userId));
        return userDetail;
    }

    public void setQuestionMetaData(AQuery aQuery, int position, final UserDetail userDetail) {

        aQuery.id(R.id.questionUserName).text(userDetail.getName());
        aQuery.id(R.id.questionUserSchoolName).text(userDetail.getSchool());
        aQuery.id(R.id.questionActionAge).text(card.getActionAge());
        // Tapping the name opens that user's profile. The id is parsed as an int when the tap
        // happens, not when the row is bound.
        aQuery.id(R.id.questionUserName).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickedUserId = Integer.parseInt(userDetail.getId());
                Utils.openProfileData(context, userDetail);
            }
        });
        // The profile photo is loaded only when the user has an image.
        if (userDetail != null && userDetail.getUserImage() != null)
            Utils.setUserImage(R.id.questionUserImage, aQuery, userDetail, position, context, card,0);  //Set Profile Image


    }

    public void showText(TextView friendView, String message) {
        friendView.setVisibility(View.VISIBLE);
        CommonUtils.showToast(context, message);
    }

    /**
     * Handles a successful send or accept response for the row held in customFriendBean. First the
     * progress bar is removed. If the JSON body has an "error" object, its message is shown as a
     * toast; otherwise the user's flag is set and the button is redrawn. For example, a
     * SEND_FRIEND_REQUEST response turns "Add as Friend" into "Friend Request Sent".
     */
    private void handleSendAndAcceptFriendRequestResponse(AppData appData, String requestType) {
        customFriendBean.setResult(appData.getData());
        AQuery aQuery = customFriendBean.getaQuery();

        TextView friendView = aQuery.id(R.id.feed_isfriendViewID).getTextView();
        aQuery.id(R.id.feed_progressBar_friend_rowitem).gone();

        // The response data is assumed to be a JSON string; any other type makes this cast throw.
        String jsonData = (String) customFriendBean.getResult();
        JSONObject eObj;
        UserDetail userDetail = customFriendBean.getUserDetail();
        try {
            eObj = new JSONObject(jsonData).optJSONObject("error");

            if (eObj != null) {
                // showText makes the hidden button visible again with its old label, so the user
                // can retry.
                showText(friendView, eObj.optString("message"));

                return;
            }
            if (requestType.equals("SEND_FRIEND_REQUEST"))
                userDetail.setIsFriendRequestReceived(1);
            else if (requestType.equals("ACCEPT_FRIEND_REQUEST"))
                userDetail.setIsFriend(1);
            setFriendView(aQuery, userDetail);

        } catch (JSONException e) {
            // An unparseable body is treated like an error: the button comes back with its old
            // label and a toast is shown.
            showText(friendView, "No Data Found");

            e.printStackTrace();
        }


    }

    @Override
    public void onAPIResponse(AppData appData, String requestType) {

        // Null or failed responses restore the button and hide the progress bar so the row can be
        // retried.
        if (appData == null || !appData.isSucceeded()) {
            AQuery aQuery = customFriendBean.getaQuery();
            aQuery.id(R.id.feed_progressBar_friend_rowitem).gone();
            aQuery.id(R.id.feed_isfriendViewID).visible();
            return;
        }

        // Only the two friend request types are handled; a response of any other type leaves the
        // progress bar showing.
        switch (requestType) {

            case "SEND_FRIEND_REQUEST":
            case "ACCEPT_FRIEND_REQUEST":
                handleSendAndAcceptFriendRequestResponse(appData, requestType);
                break;
        }


    }

    @Override
    public void onAPIParsingException(JSONException e, String requestType) {

    }

    @Override
    public void onInternalServerError(String responseString, String requestType) {

    }

}
