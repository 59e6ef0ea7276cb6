/*
 * Runs the feed screen from an Activity. The constructor binds the scroll view and the card
 * LinearLayout through AQuery and reads any FeedData cached on disk. fetchFeedData draws that
 * cache, asks FeedModel for fresh data, and separately requests friend suggestions through
 * FriendsManager. taskListenerCallback receives the feed, writes it to disk on a background thread
 * and rebuilds the list. Rows are then added in batches of Constants.INCREMENT as CustomScrollView
 * reports load-more, until mTotalCount reaches sCardSize. The adapter, card layout, card count and
 * suggestion list are static, so they are shared across instances until clearVaribles or the
 * constructor resets them.
 */
package com.quavodor.school.dashboard.feed.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.FeedAdapter;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.FeedModel;
import com.quavodor.school.dashboard.feed.views.CustomScrollView;
import com.quavodor.school.modules.challenge.model.manager.ChallengeNotificationDaoManager;
import com.quavodor.school.modules.user.controller.PeopleYouMayKnowAdapter;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedDashBoardUtils implements Model.TaskListener, CustomScrollView.LoadMoreListener,
        PeopleYouMayKnowAdapter.ListCallBack, OnAPIResponseListener {
    /**
     * Static, so it outlives this instance. setAdapter reuses it by swapping in new FeedData, and
     * only clearVaribles drops it.
     */
    private static FeedAdapter sExpertAnswerAdapter;
    private Context mContext;
    private CustomScrollView mScrollView;
    private AQuery aQuery;
    /**
     * Total cards in the current feed, set by loadFirstTimeFeed. loadMore stops adding rows once
     * mTotalCount reaches it.
     */
    public static int sCardSize;
    /**
     * mTotalCount is the end index (exclusive) of the cards handed out so far. mCount is set to 1
     * while a batch is being laid out and back to 0 on the next global layout, so scroll events in
     * between add nothing.
     */
    private int mCount, mTotalCount;
    private ImageButton challengeButton;
    /**
     * The static LinearLayout that receives card rows. clearVaribles nulls it, so
     * loadFirstTimeFeed looks it up again through aQuery.
     */
    public static LinearLayout layout;
    /**
     * Cleared by the constructor, replaced by the list from the suggestions response in
     * onAPIResponse, and shortened by setCallBack.
     */
    public static List<User> mFrndSuggested = new ArrayList<>();
    private PeopleYouMayKnowAdapter mPeopleAdapter;
    private ProgressBar mProgressBar, mProgressBarWithAnimation;
    private View mProgressView, mProgressViewLoadMore;
    private FeedData mCachedFeedDataObj;

    public FeedData getCachedFeedDataObj() {
        return mCachedFeedDataObj;
    }

    /**
     * Rereads the disk copy and overwrites whatever taskListenerCallback last stored.
     */
    public void setCachedFeedDataObj() {
        this.mCachedFeedDataObj = ReadWriteObjects.getObject(mContext);
    }

    /**
     * context is cast to Activity here and in getFeedApiResponse, so it must be one. aq1 must be
     * rooted at a view that contains the feed ids used below.
     */
    public FeedDashBoardUtils(Context context, AQuery aq1) {
        this.mContext = context;
        mFrndSuggested.clear();
        this.aQuery = aq1;
        mScrollView = ((CustomScrollView) aQuery.id(R.id.csvSubjectFeedList).getView());
        mScrollView.setScrollViewListener(this);
        // Created once and reused. loadMore moves it to the end of layout after each batch.
        mProgressViewLoadMore = Utils.getCustomProgressView(mContext, Constants.PROGRESS_VIEW_LOADER_MORE_SIZE);
        layout = (LinearLayout) aQuery.id(R.id.feed_scroll_childID).getView();
        mProgressBar = (ProgressBar) aQuery.id(R.id.progressBar).getView();
        CommonUtils.setProgressBarColor((Activity) mContext, mProgressBar);
        mCachedFeedDataObj = ReadWriteObjects.getObject(mContext);
        MLog.e("DEBUG123-", "calling for feeddata mCachedFeedDataObj" + mCachedFeedDataObj);
        // The centred spinner appears only when the device is online and nothing is cached;
        // otherwise cached cards or the retry view fill the screen. The cast below requires
        // flFeedCustomScrollView to give FrameLayout layout params to its children.
        if (NetworkUtils.isConnected(mContext) && (mCachedFeedDataObj == null)) {
            mProgressView = Utils.getCustomProgressView(mContext, Constants.PROGRESS_VIEW_LOADER_SIZE);
            ((ViewGroup) aQuery.id(R.id.flFeedCustomScrollView).getView()).addView(mProgressView);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (mProgressView.getLayoutParams());
            params.gravity = Gravity.CENTER;
            mProgressView.setLayoutParams(params);
        }
    }

    private void setButtonBackground() {
        ChallengeNotificationDaoManager manager = new ChallengeNotificationDaoManager();
        int countUnreadNotifications = manager.getUnReadNotificationsCount();

        // Only a zero count gives the plain icon; any other value shows the dotted one.
        if (countUnreadNotifications == 0) {
            challengeButton.setBackgroundResource(R.drawable.notification_without_dot);
        } else {
            challengeButton.setBackgroundResource(R.drawable.notification_with_dot);
        }
    }


    private void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Scrolls to the top so the bar and the first cards are in view while loading.
        mScrollView.smoothScrollTo(0, 0);
    }


    private void hideProgress() {
        if (mProgressBar != null) {
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The inline bar is shown only when the centred spinner was not created, so two spinners never
     * appear together. The friend-suggestions request runs independently of the feed request.
     */
    public void fetchFeedData() {
        trackFeedScreen();
        if (NetworkUtils.isConnected(mContext) && (mProgressView == null)) {
            showProgress();
        }
        getFeedApiResponse(false, false);

        loadFrndReqSentRecievedSuggesttion();
    }

    private void trackFeedScreen() {
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed"));
    }

    public void loadFrndReqSentRecievedSuggesttion() {
        if (NetworkUtils.isConnected(mContext)) {

            FriendsManager mgmr = new FriendsManager(new FriendsParser(), this);
            // The tag must match the case in onAPIResponse. Integer.parseInt throws
            // NumberFormatException if the user id is not numeric.
            mgmr.getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS", Integer.parseInt(ProfileUtils.getUserId()));
        }
    }


    /**
     * When toAdapter is true, the suggestions container is inserted at index 0 of layout. When
     * false, the rows are only redrawn from mFrndSuggested inside a container that already exists.
     * Any exception is swallowed, leaving the views as they were.
     */
    public void addPeopleYouMayKnow(boolean toAdapter) {
        try {

            if (layout == null) {
                return;
            }
            int position = 0;
            if (toAdapter && (null != layout)) {
                View containerView;
                LayoutInflater layoutInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                containerView = layoutInflater.inflate(
                        R.layout.profile_people_you_may_know_view_container, null, false);
                mProgressBarWithAnimation = (ProgressBar) containerView.findViewById(R.id.animated_progressBar);
                View vView = layout.getChildAt(position);
                // The first child is removed only when its id matches the new container's root id.
                // Repeated calls therefore replace the block instead of stacking copies, and a
                // card row at index 0 is kept.
                if (vView != null && vView.getId() == containerView.getId()) {
                    layout.removeViewAt(position);
                }
                layout.addView(containerView, position);
                hideProgress();
            }

            // Looked up from the whole root, so it is null until a container has been inserted. In
            // that case neither branch below changes anything.
            LinearLayout peopleContainer = (LinearLayout) aQuery.id(R.id.people_you_may_know_tv_ll).getView();


            if (mFrndSuggested.size() > 0) {
                if (peopleContainer != null) {
                    peopleContainer.setVisibility(View.VISIBLE);
                    ((LinearLayout) aQuery.id(R.id.people_you_may_know_tv__parent__ll).getView()).setVisibility(View.VISIBLE);
                    LinearLayout ll = (LinearLayout) aQuery.id(R.id.people_you_may_know_ll).getView();
                    ll.removeAllViews();
                    // A new adapter is made on each call, and every row is built at once through
                    // getView into a plain LinearLayout. All suggestions are inflated, with no
                    // view recycling.
                    mPeopleAdapter = new PeopleYouMayKnowAdapter(mContext, mFrndSuggested, mProgressBarWithAnimation);
                    mPeopleAdapter.setListCallBackListener(this);

                    MLog.e("DEBUG123-", "SuggestedFrnCount FeedDashBoardUtils" + mFrndSuggested.size());

                    for (int i = 0; i < mPeopleAdapter.getCount(); i++) {
                        ll.addView(mPeopleAdapter.getView(i, null, null));
                    }

                }

            } else {
                if (peopleContainer != null) {
                    peopleContainer.setVisibility(View.GONE);
                    LinearLayout ll = (LinearLayout) aQuery.id(R.id.people_you_may_know_ll).getView();
                    ((LinearLayout) aQuery.id(R.id.people_you_may_know_tv__parent__ll).getView()).setVisibility(View.GONE);

                    ll.removeAllViews();

                }
            }
            if (mPeopleAdapter != null) {
                mPeopleAdapter.notifyDataSetChanged();
            }


        } catch (Exception ignored) {
        }
    }


    /**
     * When a cache exists, it is drawn on the UI thread first. Then, if online, a refresh is
     * started with FeedModel id 5; if offline, the retry view appears, with a toast only when
     * isToastNeeded is true. With no cache, a request is made with id 0 only when online; offline,
     * nothing is shown here.
     */
    public void getFeedApiResponse(boolean isHandlePartialSuccessError, boolean isToastNeeded) {
        if (null != getCachedFeedDataObj()) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData(mCachedFeedDataObj, false);
                }
            });
            if (NetworkUtils.isConnected(mContext.getApplicationContext())) {
                new FeedModel(this, 5).getFeedResponse();
            } else {
                if (isToastNeeded) {
                    CommonUtils.showToast(mContext,
                            "No Internet Access! Please check your network settings and try again.");
                }
                showTapToRetryView(true);
            }
        } else {
            if (NetworkUtils.isConnected(mContext.getApplicationContext())) {
                new FeedModel(this, 0)
                        .getFeedResponse();
            }
        }

    }

    /**
     * Passing false does nothing; it does not hide a visible retry view. A tap hides the view and
     * retries with the toast enabled.
     */
    public void showTapToRetryView(boolean isShow) {
        TextView tapToRetry = aQuery.id(R.id.feed_tap_to_retry_ViewID).getTextView();
        if (isShow) {
            tapToRetry.setVisibility(View.VISIBLE);
            tapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    getFeedApiResponse(false, true);
                }
            });

        }
    }


    @Override
    public void taskListenerCallback(int taskId, Object respData) {

        switch (taskId) {

            // 5 is the id FeedModel is created with when cached cards are already on screen. The
            // data is written only when it is non-null. A null result leaves the cached cards
            // showing, because loadData ignores null.
            case 5:
                FeedData mFeedData = (FeedData) respData;
                writeFeedObject(null != mFeedData, mFeedData);
                loadData(mFeedData, false);
                MLog.e("DEBUG123-", "commoncontatsnatsjkssh");
                addPeopleYouMayKnow(true);
                break;
            // Removes both spinners. A null result shows the retry view; otherwise the feed is
            // drawn and written to disk through loadFirstTimeFeed. Null is also stored as the
            // cache here, so getCachedFeedDataObj then returns null.
            default:
                //Finish Fetching clear all view Operation
                CommonUtils.showProgress(mContext, false);
                if (mProgressView != null) {
                    ((ViewGroup) aQuery.id(R.id.flFeedCustomScrollView).getView()).removeView(mProgressView);
                    mProgressView = null;
                }
                hideProgress();
                if (null == respData) {
                    showTapToRetryView(true);
                } else {
                    loadData(respData, true);
                }
                mCachedFeedDataObj = (FeedData) respData;
                addPeopleYouMayKnow(true);
                break;
        }

    }

    /**
     * Each write starts a fresh thread so the disk write runs off the UI thread. Two quick calls
     * can run their writes at the same time.
     */
    public void writeFeedObject(boolean isToWriteFile, final FeedData feedData) {
        if (isToWriteFile) {
            new Thread() {
                @Override
                public void run() {
                    ReadWriteObjects.writeObject(feedData, mContext);
                }
            }.start();
        }
    }

    private void loadData(Object obj, boolean isToWriteFile) {
        if (null != obj) {
            loadFirstTimeFeed((FeedData) obj, isToWriteFile);
        }
    }

    /**
     * Resets paging and rebuilds FeedModel.cardsOriginalPosition, mapping each card's first mongo
     * id, or "system_card_i" when it has none, to its index. For example, card A with ids ["x1"]
     * followed by card B with no ids gives {"x1": 0, "system_card_1": 1}. When two cards share a
     * first id, the later index wins. getCards() must not be null.
     */
    public void loadFirstTimeFeed(FeedData mFeedData, boolean isToWriteFile) {
        mCount = 0;
        mTotalCount = 0;
        writeFeedObject(isToWriteFile, mFeedData);
        FeedModel.cardsOriginalPosition.clear();
        for (int i = 0; i < mFeedData.getCards().size(); i++) {
            String key = "system_card_" + i;
            if (null != mFeedData.getCards().get(i) && (null != mFeedData.getCards().get(i).getMongoIdList()) && mFeedData.getCards().get(i).getMongoIdList().size() > 0) {
                key = mFeedData.getCards().get(i).getMongoIdList().get(0);
            }
            FeedModel.cardsOriginalPosition.put(key, i);
        }
        sCardSize = mFeedData.getCards().size();
        if (null == layout && null != aQuery) {
            layout = (LinearLayout) aQuery.id(R.id.feed_scroll_childID).getView();
        }
        if (null == layout) {
            Toast.makeText(mContext, "Please refresh the view.", Toast.LENGTH_SHORT).show();
            return;
        }
        // All rows, including the suggestions block, are cleared before setAdapter draws the first
        // batch. This is why callers re-add that block afterwards.
        layout.removeAllViews();
        setAdapter(mFeedData);
    }

    private void setAdapter(FeedData feedData) {

        if (null != sExpertAnswerAdapter) {
            sExpertAnswerAdapter.setFeedData(feedData);
        } else {
            sExpertAnswerAdapter = new FeedAdapter(mContext, R.layout.feed_rowitem, feedData);
        }
        loadMore(false);
    }


    /**
     * Removes every card whose tag matches, ignoring case. The i-- makes the loop recheck the
     * element that shifts into slot i. For example, tags [a, B, b, c] with "b" become [a, c]. The
     * whole feed is then redrawn, written to disk and given its suggestions block again.
     */
    public void refreshAdapterToRemoveVerifiedCard(String cardTag) {

        if (sExpertAnswerAdapter == null) {
            return;
        }
        int pos;

        FeedData feedData = sExpertAnswerAdapter.feedData;
        if (feedData != null) {
            List<Card> mCardList = feedData.getCards();
            if (mCardList != null && mCardList.size() > 0) {
                for (int i = 0; i < mCardList.size(); i++) {
                    Card newCard = mCardList.get(i);

                    if (newCard != null && newCard.getCardTag() != null && newCard.getCardTag().equalsIgnoreCase(cardTag)) {
                        pos = i;
                        MLog.e("DEBUG123-", "removeee==" + newCard.getCardTag() + "pos==" + pos);
                        mCardList.remove(i--);
                    }
                }

                int count = layout.getChildCount();
                loadFirstTimeFeed(feedData, true);
                addPeopleYouMayKnow(true);


            }
        }
    }

    public void loadMore(boolean isLoadMore) {

        MLog.e("DEBUG123-", "loadmore__scroll_child==" + ((ViewGroup) mScrollView.getChildAt(0)).getChildCount() + "cardSizee==" + sCardSize + "mCount=" + mCount);
        // Once every card has been handed out, only the footer is removed, and further scrolling
        // is a no-op.
        if (mTotalCount >= sCardSize) {
            Utils.removeView(mProgressViewLoadMore, layout);
            return;
        }
        if (mCount == 0) {
            mCount = 1;
            // The listener runs after the new rows have been laid out. It clears the guard and
            // removes itself, so the next scroll event can load another batch.
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mCount = 0;
                    mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Returns the start of the next batch and moves mTotalCount to its end. The loop then
            // draws the range [start, mTotalCount).
            int i = findScrollInitials();
            MLog.e("DEBUG123-", "scrolll__startssssssss");
            while (i < mTotalCount) {
                MLog.e("DEBUG123-", "scrolll__iiii===" + i);
                View rowView = sExpertAnswerAdapter.getView(i, null, null);
                // Cards whose message list is empty are inflated but not added, so a batch can put
                // fewer rows on screen than its size.
                if (!sExpertAnswerAdapter.feedData.getCards().get(i).isMessageListEmpty()) {
                    layout.addView(rowView);
                }
                i++;
            }
            // The footer is removed and appended again so it always sits below the newest rows.
            Utils.removeView(mProgressViewLoadMore, layout);
            try {
                if (null == layout) {
                    return;
                }
                layout.removeView(mProgressView);
                layout.addView(mProgressViewLoadMore);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }


    /**
     * Adds up to INCREMENT to mTotalCount, capped at sCardSize, and returns the old value. With 10
     * cards and INCREMENT 4, successive calls return 0, 4 and 8, leaving mTotalCount at 4, 8 and
     * 10. When diff is zero or negative, nothing changes.
     */
    public int findScrollInitials() {
        int initialCount = mTotalCount;
        int diff;
        diff = sCardSize - mTotalCount;
        if (diff >= Constants.INCREMENT) {
            mTotalCount += Constants.INCREMENT;
        } else if (diff > 0 && diff < Constants.INCREMENT) {
            mTotalCount += diff;
        }
        MLog.e("DEBUG123-", "loadmore__initialCount==" + initialCount + "mTotalCount==" + mTotalCount);
        return initialCount;
    }


    @Override
    public void loadMore(int x, int y, int oldx, int oldy) {
        loadMore(true);
    }

    @Override
    public void setCallBack(String userId, String action) {

        // Only "invite" is handled. The first suggestion whose id matches as a string is removed,
        // and the rows are redrawn inside the existing container, which is not inserted again.
        if (action.equals("invite")) {

            for (int i = 0; i < mFrndSuggested.size(); i++) {
                if (userId.equals(String.valueOf(mFrndSuggested.get(i).getId()))) {
                    mFrndSuggested.remove(i);
                    addPeopleYouMayKnow(false);
                    Toast.makeText(mContext, Constants.SENT_FRIENT_REQUEST, Toast.LENGTH_LONG).show();
                    break;
                }
            }

        }
    }

    /**
     * Resets the static state so that the next instance builds a fresh adapter, and
     * loadFirstTimeFeed looks up the layout again.
     */
    public void clearVaribles() {
        sExpertAnswerAdapter = null;
        layout = null;
        sCardSize = 0;
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag) {
        // A null or failed response leaves the current suggestions untouched.
        if ((data == null) || !data.isSucceeded()) {
            return;
        }
        switch (requestTag) {
            case "FRIENDS_REQUEST_RECEIVED_SUGGESTIONS":
                FriendsData friendsData;
                friendsData = (FriendsData) data.getData();
                if (friendsData != null) {
                    // After the clear, the field points to the response's own list, so later
                    // removals in setCallBack change that list. An empty response only hides the
                    // bar.
                    mFrndSuggested.clear();
                    if (friendsData.getFriendSuggestions() != null && friendsData.getFriendSuggestions().size() > 0) {
                        mFrndSuggested = friendsData.getFriendSuggestions();
                        MLog.e("DEBUG123-", "addpeople calling test::::::::::taskListenerCallback");
                        addPeopleYouMayKnow(true);
                    } else {
                        hideProgress();
                    }
                }
                break;
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag) {

    }

    @Override
    public void onInternalServerError(String message, String requestTag) {

    }
}
