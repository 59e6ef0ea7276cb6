/*
 * Lists challenge notifications from local storage and reacts to taps on them. onResume and the
 * local broadcast receiver both reload mNotifications from the DAO, and the adapter renders rows
 * from that same list. A row with no stored picture asks the server once for each user.
 * onAPIResponse writes the returned URL into every notification from that user, saves them, and
 * fills the row if it still shows that notification. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.constants.ChallengeConstants;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.challenge.model.data.UserProfileData;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationManager;
import com.quavodor.school.modules.challenge.model.parser.NotificationParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * The stored challenge notifications, newest first, unread ones marked. Opening one marks it read
 * and goes where it points: a friend's challenge or reminder starts the countdown of that set
 * (unless the user has played it), a result opens the score screen against that friend, a
 * leaderboard change goes back to the dashboard. The user's set stats come as a Parcelable list
 * extra under TestStatsModel's simple name; without them the countdown checks the set itself.
 */
public class ChallengeNotificationActivity extends Activity implements OnAPIResponseListener {

    /**
     * Local storage is the source of truth; mNotifications is only a copy that is reloaded from
     * it.
     */
    private ChallengeNotificationDaoManager mDaoManager;
    /**
     * Null when the intent carries no stats extra; it is then passed as null to the played check
     * and turns on is_from_push.
     */
    private ArrayList<TestStatsModel> mTestStatsList;
    /**
     * Final and refilled in place, so the adapter always reads the same list object.
     */
    private final ArrayList<NotificationData> mNotifications = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private TextView mEmptyTv;
    private ListView mNotificationsLv;
    /** Users whose picture has been asked for, so each is asked once. */
    private final HashSet<String> mRequestedAvatarUserIds = new HashSet<>();

    /**
     * Only the finish action closes the screen; the other two registered actions both reload the
     * list.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_notification_activity".equals(intent.getAction())) {
                finish();
            } else {
                loadNotifications();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_notification);

        mDaoManager = new ChallengeNotificationDaoManager();
        mTestStatsList = getIntent().getParcelableArrayListExtra(TestStatsModel.class.getSimpleName());

        mEmptyTv = (TextView) findViewById(R.id.tv_challenge_notification_empty);
        mNotificationsLv = (ListView) findViewById(R.id.lv_challenge_notifications);
        mAdapter = new NotificationAdapter();
        mNotificationsLv.setAdapter(mAdapter);
        // The position is used directly as an index into mNotifications, which holds only while
        // the ListView has no header views.
        mNotificationsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNotification(mNotifications.get(position));
            }
        });
        findViewById(R.id.iv_challenge_notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver.
        IntentFilter filter = new IntentFilter("finish_notification_activity");
        filter.addAction("challenge_app_notification");
        filter.addAction("notification_deleted");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made while away show up; the page view is also
        // tracked on every resume.
        loadNotifications();
        InternalTrackingManager.getInstance().sendInternalTracking(
                InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_notifications"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide animation applies to this activity as it closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Example: with zero stored notifications, the empty text is shown and the list is hidden.
     */
    private void loadNotifications() {
        List<NotificationData> notifications = mDaoManager.getAllNotifications();
        mNotifications.clear();
        mNotifications.addAll(notifications);
        mAdapter.notifyDataSetChanged();
        mEmptyTv.setVisibility(mNotifications.isEmpty() ? View.VISIBLE : View.GONE);
        mNotificationsLv.setVisibility(mNotifications.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openNotification(NotificationData notificationData) {
        // Marked read and cleared from the tray before the type is checked, so the notification
        // counts as read even when playing is refused below.
        mDaoManager.markAsRead(notificationData);
        ChallengeUtility.clearNotificationFromTrayById(this, notificationData.getNotificationId());
        setResult(RESULT_OK);

        Intent intent;
        // The stored int is used as the enum ordinal, so the order of the enum constants must
        // match the stored numbers; a value outside the range throws
        // ArrayIndexOutOfBoundsException.
        ChallengeConstants.NOTIFICATION_TYPE type =
                ChallengeConstants.NOTIFICATION_TYPE.values()[notificationData.getNotificationType()];
        switch (type) {
            case PUBLISH:
            case REMIND:
                if (ChallengeUtility.hasUserPlayedTheChallenge(notificationData.getTestStcMapId(), mTestStatsList)) {
                    ChallengeUtility.showToast(this, "You have already played this set");
                    // Reloads so the row now shows as read, since the tap marked it even though
                    // nothing opens.
                    loadNotifications();
                    return;
                }
                if (!NetworkUtils.isConnected(this)) {
                    ChallengeUtility.showNoNetworkToast(this);
                    loadNotifications();
                    return;
                }
                intent = new Intent(this, TimerActivity.class);
                intent.putExtra("testStcMapId", notificationData.getTestStcMapId());
                intent.putExtra("test_id", notificationData.getTestId());
                // Without the stats the countdown checks first that the set is still to play.
                intent.putExtra("is_from_push", mTestStatsList == null);
                break;

            case WIN:
            case LOSS:
            case TIE:
                intent = new Intent(this, ScoreActivity.class);
                break;

            // Any other type resets to the dashboard and closes this screen; it returns early, so
            // the extras below are never added.
            default:
                intent = new Intent(this, BottomTabParentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
        }
        // The cast requires NotificationData to be Parcelable; otherwise this line throws
        // ClassCastException.
        intent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) notificationData);
        intent.putExtra("is_from_notificaiton", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, 0);
    }

    private void fetchAvatar(int position, NotificationData notificationData, ImageView avatarIv) {
        String userId = notificationData.getNotifiedByUserId();
        // The offline check runs before add, so a user skipped while offline is tried again on a
        // later row. Once add succeeds, that user is never asked again, even if the request fails,
        // because the error callbacks do nothing.
        if (userId == null || !NetworkUtils.isConnected(this) || !mRequestedAvatarUserIds.add(userId)) {
            return;
        }
        // The parser carries the row position and the view, so the response can be matched to the
        // row that asked.
        NotificationParser parser = new NotificationParser();
        parser.setNotifiedIndex(position);
        parser.setUserProfileImageView(avatarIv);
        new ChallengeNotificationManager(parser, this).getProfileImageUrlForUserId(userId, "get_user_profile_tag");
    }

    /**
     * The picture is stored with every notification of that user, and shown in the row that asked
     * for it if the row still shows that notification.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Failed replies and other data types are ignored, which leaves the placeholder in place.
        if (!(appData instanceof UserProfileData) || !appData.isSucceeded()) {
            return;
        }
        UserProfileData profileData = (UserProfileData) appData;
        // Stores the URL on every notification from that user and saves each one, so their rows
        // later load the picture from the stored URL without a request.
        for (NotificationData notificationData : mNotifications) {
            if (profileData.getUserId() != null && profileData.getUserId().equals(notificationData.getNotifiedByUserId())) {
                notificationData.setUserAvatarUrl(profileData.getProfileImageUrl());
                mDaoManager.saveDataOrUpdate(notificationData);
            }
        }
        ImageView imgView = profileData.getImgView();
        // Example: the request came from row 3, but the recycled view now shows row 10, so its tag
        // is 10 and the picture is not set.
        if (imgView != null && Integer.valueOf(profileData.getNotifiedIndex()).equals(imgView.getTag())) {
            Utils.fetchImageFromNetwork(profileData.getProfileImageUrl(), imgView);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Only pictures are asked for here; a row without one keeps the placeholder.
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // As above: the placeholder stays.
    }

    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public NotificationData getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The notification id serves as the stable item id.
            return getItem(position).getNotificationId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so every field below must be reset for the
            // new item.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChallengeNotificationActivity.this)
                        .inflate(R.layout.list_item_challenge_notification, parent, false);
            }
            NotificationData data = getItem(position);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.iv_challenge_notification_avatar);
            TextView textTv = (TextView) convertView.findViewById(R.id.tv_challenge_notification_text);
            TextView timeTv = (TextView) convertView.findViewById(R.id.tv_challenge_notification_time);
            View unreadView = convertView.findViewById(R.id.v_challenge_notification_unread);

            // The stored read status is compared by enum ordinal.
            boolean isUnread = data.getNotificationReadStatus()
                    == ChallengeConstants.NOTIFICATION_READ_STATUS.UNREAD.ordinal();
            textTv.setText(data.getNotificationText());
            textTv.setTypeface(null, isUnread ? Typeface.BOLD : Typeface.NORMAL);
            unreadView.setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);
            // A null or non-numeric created value throws NumberFormatException in parseMillis and
            // becomes 0, which leaves the time blank.
            long created = parseMillis(data.getCreated());
            timeTv.setText(created > 0 ? DateUtils.getRelativeTimeSpanString(created) : "");

            // The tag tells a late picture which row the view shows now.
            avatarIv.setTag(position);
            // Resets to the placeholder first, so a recycled row never shows the previous user's
            // picture while the new one loads.
            avatarIv.setImageResource(R.drawable.profile);
            // A null or empty URL means no picture is stored yet, so one is requested for this
            // row.
            if (data.getUserAvatarUrl() != null && !data.getUserAvatarUrl().equals("")) {
                Utils.fetchImageFromNetwork(data.getUserAvatarUrl(), avatarIv);
            } else {
                fetchAvatar(position, data, avatarIv);
            }
            return convertView;
        }

        private long parseMillis(String millis) {
            try {
                return Long.parseLong(millis);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
