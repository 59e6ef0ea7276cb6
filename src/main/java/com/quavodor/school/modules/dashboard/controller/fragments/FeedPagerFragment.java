/*
 * Shows one tab of a paged feed inside BottomTabParentActivity. The "PageNumber" argument (0 to 5)
 * picks the tab, and the tab picks the server query, the cache slot and the filter name used for
 * deletions. When the view is created, any cached FeedData for the tab is shown first, then the
 * first page is requested. Every feed request uses the tag "GET_USER_FEED", so every page comes
 * back through onAPIResponse into setAdapter, which either rebuilds the list or appends a page,
 * while prepareCards weaves profile-prompt cards between the feed cards. The fields offset,
 * refreshFeed and dataSavedFromCache are shared across these calls and decide which branch the
 * next response takes.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedAdapter;
import com.quavodor.school.modules.feed.controller.FeedUtils;
import com.quavodor.school.modules.feed.controller.OnCloseCardListener;
import com.quavodor.school.modules.ana.controller.OnLoadMoreListener;
import com.quavodor.school.modules.feed.controller.onLoadMorePageListener;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.NCERTData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.controller.BadgeInDetailFragment;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.QuestionData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener for its own API calls, for load-more, for closing cards, for badge taps and
 * for page-level load-more, so every manager created here reports back to this instance.
 */
public class FeedPagerFragment extends Fragment implements OnAPIResponseListener, OnLoadMoreListener, OnCloseCardListener, CustomFeed.BadgesCallBacks, onLoadMorePageListener {

    private FeedAdapter feedAdapter;
    private Context mContext;
    private ProgressBar progressBar;
    private LinearLayout progressBarHolder;
    private RecyclerView rvFeed;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the cached feed only while fetchFeedData runs; it is set back to null once the cached
     * list is on screen.
     */
    private FeedData mCachedFeedDataObj;

    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    public void setFeedAdapter(FeedAdapter feedAdapter) {
        this.feedAdapter = feedAdapter;
    }

    private View layout_fillSection;
    private EditText etSection;
    private TextView tvSubmit;
    private CircleImageView userPic;
    /**
     * Tab index taken from the arguments: 1 friends, 2 section, 3 grade, 4 school, 5 own posts,
     * and 0 or any other value the general user feed. It picks the request in getFeedApiResponse,
     * the slot in getCache and setCache, and the entry of filterName.
     */
    private int feedTabsFragmentIndex;
    /**
     * Friend suggestions from the FRIENDS_REQUEST_RECEIVED_SUGGESTIONS response. Only tab 0
     * requests them, and a non-empty list adds a type 7 card when the list is rebuilt.
     */
    private List<User> mFrndSuggested = new ArrayList<>();
    private int shared_card_position;
    /**
     * Set when the report dialog opens for a shared card; it is the user reported when the second
     * option is chosen.
     */
    int shareCardUserId;
    /**
     * Start index of the next page to request. A rebuilt list or a non-empty appended page
     * advances it by limit, e.g. 0, then 20 after the first page, then 40 after the next.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Set by pull-to-refresh so the response rebuilds the list instead of being appended; the
     * rebuild branch of setAdapter clears it.
     */
    private boolean refreshFeed;
    /**
     * True once cached cards are shown, so the first network response replaces them instead of
     * being appended; it is cleared when that response is applied.
     */
    private boolean dataSavedFromCache = false;
    /**
     * Becomes true only in the network rebuild branch; the friend-suggestion card is inserted only
     * then, never for appended pages.
     */
    boolean firstTime = false;

    /**
     * Stores the tab index in the arguments so onCreate can read it back; a fragment the framework
     * recreates keeps the same arguments.
     */
    public static FeedPagerFragment create(int pageNumber) {
        FeedPagerFragment fragment = new FeedPagerFragment();
        Bundle args = new Bundle();

        args.putInt("PageNumber", pageNumber);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires the fragment to come from create(). With no arguments, getArguments() returns
        // null and this line throws NullPointerException.
        feedTabsFragmentIndex = getArguments().getInt("PageNumber");
    }

    public FeedPagerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_layout_new, null, false);

        ViewGroup viewGroup = rootView.findViewById(R.id.llFeedContainer);
        // Tags the container with this fragment and its second child with the tab index, so code
        // holding these views can get from them to the fragment and tell the tabs apart.
        viewGroup.setTag(this);
        viewGroup.getChildAt(1).setTag("fragment:" + feedTabsFragmentIndex);

        BottomTabParentActivity btpa = (BottomTabParentActivity) mContext;

        initializeViews(rootView);

        ((BottomTabParentActivity) mContext).setStatusBarColor();

        return rootView;
    }

    private void initializeViews(View view) {

        etSection = view.findViewById(R.id.editTextOtp);
        layout_fillSection = view.findViewById(R.id.layout_fillSection);
        tvSubmit = view.findViewById(R.id.tvSubmit);
        // Submitting sends the section to the server. The USER_UPDATE_PROFILE_TAG response then
        // stores it in the local profile and reloads the feed.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSection(etSection.getText().toString());
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once and nothing is requested. Otherwise
                // paging restarts at offset 0 with page size 20, and refreshFeed sends the
                // response down the rebuild branch of setAdapter.
                if (!NetworkUtils.isConnected(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshFeed = true;
                offset = 0;
                limit = 20;
                getFeedApiResponse();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);
        progressBarHolder = view.findViewById(R.id.progressBarHolder);
        userPic = view.findViewById(R.id.userPic);
        rvFeed = view.findViewById(R.id.rvFeed);
        rvFeed.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new
                LinearLayoutManager(mContext);
        rvFeed.setLayoutManager(linearLayoutManager);
        rvFeed.setVisibility(View.VISIBLE);

        // A new view starts again from the first page with a new adapter.
        offset = 0;
        feedAdapter = null;
        fetchFeedData();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be BottomTabParentActivity; any other host throws
        // ClassCastException here. Every later cast of mContext relies on this.
        mContext = (BottomTabParentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rvFeed != null)
            rvFeed.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // showLoader may be set before the views exist; onResume applies the stored state once
        // they do.
        if (showLoader) {
            progressBarHolder.setVisibility(View.VISIBLE);
            userPic.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        } else {
            progressBarHolder.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads the tab's cache synchronously and shows it at once, then asks the server for the page
     * at the current offset. The spinner appears only when online and is hidden as soon as cached
     * cards are shown. Tab 0 also requests friend suggestions, sent after the feed request.
     */
    public void fetchFeedData() {
        trackFeedScreen();

        if (NetworkUtils.isConnected(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
        }

        mCachedFeedDataObj = getCache();

        if (mCachedFeedDataObj != null) {

            progressBar.setVisibility(View.GONE);
            setAdapter(mCachedFeedDataObj, true);

            // The adapter now holds the cached object, so the field drops its reference.
            mCachedFeedDataObj = null;
        }
        getFeedApiResponse();

        if (feedTabsFragmentIndex == 0)
            loadFrndReqSentRecievedSuggesttion();
    }

    /**
     * Sends a page-view event named "feed" on each fetch, so every new view of the tab counts
     * again.
     */
    private void trackFeedScreen() {
        InternalTrackingManager.getInstance().sendInternalTracking(
                InternalTrackingManager.getInstance().
                        getPageViewTrackingInstance("feed"));
    }

    /**
     * Shows the activity's progress dialog, which each callback for USER_UPDATE_PROFILE_TAG
     * closes. It then asks the server to set data[profile][section] to the typed text.
     */
    private void updateSection(String text) {
        ((BaseActivity) mContext).showProgressDialog(mContext);
        new UserManager(new UserParser(), this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][section]", text);
    }

    /**
     * All tabs use the tag GET_USER_FEED so their responses share one handler. Offline, nothing is
     * sent and no callback follows. Tab 2 needs a section in the profile; without one it hides the
     * spinner and shows the form to enter it instead of sending a request.
     */
    public void getFeedApiResponse() {
        {
            if (NetworkUtils.isConnected(mContext)) {
                if (feedTabsFragmentIndex == 1) {
                    new FeedManager(new FeedParser(mContext), this).getPosts("GET_USER_FEED", getUserId(), offset, limit, "friends");
                } else if (feedTabsFragmentIndex == 2) {
                    // getSection turns a null section into the text "null", so that text also
                    // counts as missing.
                    if (getSection() != null && !getSection().equalsIgnoreCase("") && !getSection().equalsIgnoreCase("null")) {
                        layout_fillSection.setVisibility(View.GONE);
                        new FeedManager(new FeedParser(mContext), this).getSectionPosts("GET_USER_FEED", getSchoolId(), offset, limit, getGradeId(), getSection());
                    } else {
                        progressBar.setVisibility(View.GONE);
                        layout_fillSection.setVisibility(View.VISIBLE);
                    }
                } else if (feedTabsFragmentIndex == 3) {
                    new FeedManager(new FeedParser(mContext), this).getGradePosts("GET_USER_FEED", getSchoolId(), offset, limit, getGradeId());
                } else if (feedTabsFragmentIndex == 4) {
                    new FeedManager(new FeedParser(mContext), this).getSchoolPosts("GET_USER_FEED", getSchoolId(), offset, limit);
                } else if (feedTabsFragmentIndex == 5) {
                    new FeedManager(new FeedParser(mContext), this).getPosts("GET_USER_FEED", getUserId(), offset, limit, "my_post");
                } else {
                    new FeedManager(new FeedParser(mContext), this).getUserFeed("GET_USER_FEED", getUserId(), offset, limit);
                }
            }
        }
    }

    /**
     * Maps the tab index to its stored feed using the same mapping as setCache, so each tab reads
     * back what it wrote.
     */
    private FeedData getCache() {
        if (feedTabsFragmentIndex == 1) {
            return ReadWriteObjects.getFriendsFeed((BottomTabParentActivity) mContext);
        } else if (feedTabsFragmentIndex == 2) {
            return ReadWriteObjects.getMySectionFeed((BottomTabParentActivity) mContext);
        } else if (feedTabsFragmentIndex == 3) {
            return ReadWriteObjects.getClassFeed((BottomTabParentActivity) mContext);
        } else if (feedTabsFragmentIndex == 4) {
            return ReadWriteObjects.getSchoolFeed((BottomTabParentActivity) mContext);
        } else if (feedTabsFragmentIndex == 5) {
            return ReadWriteObjects.getMyPost((BottomTabParentActivity) mContext);
        } else {
            return ReadWriteObjects.getMyFeed((BottomTabParentActivity) mContext);
        }
    }

    private void setCache(FeedData feedData) {
        if (feedTabsFragmentIndex == 1) {
            ReadWriteObjects.writeFriendsFeed(feedData, mContext);
        } else if (feedTabsFragmentIndex == 2) {
            ReadWriteObjects.writeMySectionFeed(feedData, mContext);
        } else if (feedTabsFragmentIndex == 3) {
            ReadWriteObjects.writeClassFeed(feedData, mContext);
        } else if (feedTabsFragmentIndex == 4) {
            ReadWriteObjects.writeSchoolFeed(feedData, mContext);
        } else if (feedTabsFragmentIndex == 5) {
            ReadWriteObjects.writeMyPost(feedData, mContext);
        } else {
            ReadWriteObjects.writeMyFeed(feedData, mContext);
        }
    }

    public void loadFrndReqSentRecievedSuggesttion() {

        if (NetworkUtils.isConnected(mContext)) {
            // Integer.parseInt throws NumberFormatException if ProfileUtils.getUserId() does not
            // hold a number.
            new FriendsManager(new FriendsParser(), this).getFriendsRequestReceivedSuggestions("FRIENDS_REQUEST_RECEIVED_SUGGESTIONS", Integer.parseInt(ProfileUtils.getUserId()));
        }
    }

    /**
     * Returns the id as text, or an empty string when no profile is loaded; the same pattern is
     * used for school and grade below.
     */
    private String getUserId() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data != null) {
            return data.getUserId() + "";
        }
        return "";
    }

    private String getSchoolId() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data != null) {
            return data.getSchoolId() + "";
        }
        return "";
    }

    private String getGradeId() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data != null) {
            return data.getGradeId() + "";
        }
        return "";
    }

    /**
     * Appending "" turns a null section into the string "null". This is why callers compare
     * against "null" as well as the empty string.
     */
    private String getSection() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data != null) {
            return data.getSection() + "";
        }
        return "";
    }

    /**
     * True when there is no profile, or when its section is null, empty or "null" in any case. Tab
     * 2 then shows the fill form and skips load-more.
     */
    private boolean showSectionFill() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        return data == null ||
                data.getSection() == null ||
                data.getSection().equalsIgnoreCase("") ||
                data.getSection().equalsIgnoreCase("null");
    }

    /**
     * Copies the typed section into the in-memory profile and hands the profile to
     * AuthManager.updateUserProfile. It runs only after the server has accepted the update.
     */
    private void setSection() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        if (data != null)
            data.setSection(etSection.getText().toString() + "");
        new AuthManager().updateUserProfile(data);
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        if (result != null && result.isSucceeded()) {
            String.valueOf(result.getData());
            switch (tag) {
                case "USER_UPDATE_PROFILE_TAG":
                    setSection();
                    ((BaseActivity) mContext).hideProgressDialog();
                    progressBar.setVisibility(View.VISIBLE);
                    // getFeedApiResponse reads the section from the profile that setSection just
                    // updated, so tab 2 now sends a section request.
                    getFeedApiResponse();
                    break;
                case "GET_USER_FEED":
                    progressBar.setVisibility(View.GONE);
                    FeedData feedData = (FeedData) result.getData();
                    if (((BottomTabParentActivity) mContext).getFeedFragment() != null) {
                        setAdapter(feedData, false);
                    }
                    break;
                case "FRIENDS_REQUEST_RECEIVED_SUGGESTIONS":
                    FriendsData friendsData = (FriendsData) result.getData();
                    if (friendsData != null) {
                        // The list is emptied even when the response has no suggestions, so an
                        // earlier list is not reused.
                        mFrndSuggested.clear();
                        if (friendsData.getFriendSuggestions() != null && friendsData.getFriendSuggestions().size() > 0) {
                            mFrndSuggested = friendsData.getFriendSuggestions();
                            MLog.e("DEBUG123-", "addpeople calling test::::::::::taskListenerCallback");
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
            }
        } else {
            // Drops the loading row appended by onLoadMore and re-arms load-more. The last card is
            // removed only when it is that placeholder.
            if (tag.equalsIgnoreCase("GET_USER_FEED")
                    && ((BottomTabParentActivity) mContext).getFeedFragment() != null && feedAdapter != null) {
                progressBar.setVisibility(View.GONE);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                int lastIndex = feedAdapter.getCards().size() - 1;
                if (lastIndex >= 0 && feedAdapter.getCards().get(lastIndex) == null) {
                    feedAdapter.getCards().remove(lastIndex);
                    feedAdapter.notifyItemRemoved(lastIndex);
                }
                feedAdapter.setLoaded();
            } else {
                if (mContext != null && "USER_UPDATE_PROFILE_TAG".equals(tag))
                    ((BaseActivity) mContext).hideProgressDialog();
                if (mContext != null)
                    ((BaseActivity) mContext).handleCommonErrors(result);
            }
        }
    }

    /**
     * Takes one of three paths. fromCache builds a new adapter from cached cards. A network page
     * is appended when an adapter exists and neither cached cards nor a refresh are pending.
     * Otherwise the list is rebuilt. Each path first sets card types (8 for OTYPE_GROUP_POST
     * objects, 0 otherwise) before prepareCards runs.
     */
    private void setAdapter(FeedData feedData, boolean fromCache) {

        if (fromCache) {

            firstTime = false;
            dataSavedFromCache = true;
            // Resetting cardsCounter restarts the prompt rotation from the first entry of
            // cardsList for the rebuilt list.
            cardsCounter = 0;

            List<FeedCardData> tempCards = new ArrayList<>();

            for (int i = 0; i < feedData.getCards().size(); i++) {
                if (Arrays.asList(Constants.OTYPE_GROUP_POST).
                        contains(feedData.getCards().get(i).getoType())) {
                    feedData.getCards().get(i).setCardType(8);
                } else {
                    feedData.getCards().get(i).setCardType(0);
                }
            }

            if (feedTabsFragmentIndex == 0) {
                arrangeCards();
            }

            // Passing true puts the profile-verification card (type 9) at the top of the list.
            List<FeedCardData> listWithSystemCards = prepareCards(feedData.getCards(), true);

            feedAdapter = new FeedAdapter(mContext,
                    feedData,
                    listWithSystemCards,
                    rvFeed, feedTabsFragmentIndex);
            rvFeed.setAdapter(feedAdapter);
            rvFeed.smoothScrollToPosition(0);

        } else {

            if (feedAdapter != null && !dataSavedFromCache && !refreshFeed) {

                firstTime = false;
                // The last row here is the null placeholder that onLoadMore added before
                // requesting; it is removed before new cards are appended, and setLoaded lets
                // load-more fire again.
                feedAdapter.notifyItemRemoved(feedAdapter.getCards().size() - 1);
                feedAdapter.getCards().remove(feedAdapter.getCards().size() - 1);
                feedAdapter.setLoaded();
                FeedData adapterData = feedAdapter.getFeedData();
                List<FeedCardData> adaptercards = feedAdapter.getCards();

                if (feedData.getCards().size() > 0) {
                    List<FeedCardData> cards = new ArrayList<>();
                    // New cards and their lookup maps are merged into the adapter's FeedData, so
                    // ids on the new cards resolve through the same maps as earlier pages.
                    adapterData.getCards().addAll(feedData.getCards());
                    adapterData.getUserData().putAll(feedData.getUserData());
                    adapterData.getNcertData().putAll(feedData.getNcertData());
                    adapterData.getAnaData().getAnswers().putAll(feedData.getAnaData().getAnswers());
                    adapterData.getAnaData().getQuestions().putAll(feedData.getAnaData().getQuestions());
                    adapterData.getVideoDetailData().putAll(feedData.getVideoDetailData());
                    adapterData.getPostDetailData().putAll(feedData.getPostDetailData());
                    cards = feedData.getCards();
                    // Card types are set on the same objects already added to adapterData above.
                    for (int i = 0; i < cards.size(); i++) {
                        if (Arrays.asList(Constants.OTYPE_GROUP_POST).
                                contains(feedData.getCards().get(i).getoType())) {
                            feedData.getCards().get(i).setCardType(8);
                        } else {
                            feedData.getCards().get(i).setCardType(0);
                        }
                    }
                    if (feedTabsFragmentIndex == 0) {
                        arrangeCards();
                    }
                    // Passing false gives an appended page no verification card. cardsCounter is
                    // not reset, so the prompts continue the rotation from the previous page.
                    List<FeedCardData> systemCards = prepareCards(cards, false);
                    adaptercards.addAll(systemCards);
                    feedAdapter.setCards(adaptercards);
                    feedAdapter.setFeedData(adapterData);
                    feedAdapter.notifyDataSetChanged();

                    // An empty page leaves offset unchanged, so the next load-more asks for the
                    // same range again.
                    offset += limit;
                }
            } else {

                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                }

                firstTime = true;
                dataSavedFromCache = false;
                refreshFeed = false;
                cardsCounter = 0;

                List<FeedCardData> tempCards = new ArrayList<>();

                for (int i = 0; i < feedData.getCards().size(); i++) {
                    if (Arrays.asList(Constants.OTYPE_GROUP_POST).
                            contains(feedData.getCards().get(i).getoType())) {
                        feedData.getCards().get(i).setCardType(8);
                    } else {
                        feedData.getCards().get(i).setCardType(0);
                    }
                }

                // Only pages taken by the rebuild branch are written to the cache; appended pages
                // are not saved.
                writeFeedObject(true, feedData);

                if (feedTabsFragmentIndex == 0) {
                    arrangeCards();
                }
                List<FeedCardData> listWithSystemCards = prepareCards(feedData.getCards(), true);

                // Inserted at index 5, or at the end of a shorter list. Suggestions appear only if
                // their response arrived before this feed response.
                if (feedTabsFragmentIndex == 0 && mFrndSuggested.size() > 0 && firstTime)  //ONLY FOR FIRST TIME -> NOT FOR PAGINATION
                {
                    FeedCardData cardData = new FeedCardData();
                    cardData.setCardType(7);
                    listWithSystemCards.add(Math.min(5, listWithSystemCards.size()), cardData);
                }

                // A first load creates the adapter. A refresh, or the response that follows cached
                // cards, keeps the adapter and swaps its data.
                if (feedAdapter == null) {
                    if (mFrndSuggested.size() > 0) {
                        feedAdapter = new FeedAdapter(mContext,
                                mFrndSuggested,
                                feedData,
                                listWithSystemCards,
                                rvFeed, feedTabsFragmentIndex);
                    } else {
                        feedAdapter = new FeedAdapter(mContext,
                                feedData,
                                listWithSystemCards,
                                rvFeed, feedTabsFragmentIndex);
                    }
                    rvFeed.setAdapter(feedAdapter);
                } else {
                    if (mFrndSuggested.size() > 0) {
                        feedAdapter.setmFrndSuggested(mFrndSuggested);
                    }
                    feedAdapter.setFeedData(feedData);
                    feedAdapter.setCards(listWithSystemCards);
                    feedAdapter.notifyDataSetChanged();
                }
                rvFeed.smoothScrollToPosition(0);

                if (!fromCache) {
                    // fromCache is false in this branch, so offset always advances here; after a
                    // refresh reset it to 0, it becomes 20.
                    offset += limit;
                }
            }

        }

        // Set on every path, including a freshly built adapter, so load-more and close events
        // reach this fragment.
        feedAdapter.setOnLoadMoreListener(this);
        feedAdapter.setOnCloseCardListener(this);

    }

    /**
     * Writes the feed to the tab's cache on a new thread so storage work stays off the UI thread;
     * with writeFile false it does nothing. The same FeedData object the adapter uses is passed
     * in.
     */
    public void writeFeedObject(boolean writeFile, final FeedData feedData) {

        if (writeFile) {
            Thread t = new Thread() {
                public void run() {
                    setCache(feedData);
                }
            };
            t.start();
        }
    }

    /**
     * Posts to the UI thread because it changes views. A failed profile update also closes the
     * progress dialog opened by updateSection.
     */
    @Override
    public void onInternalServerError(final String message, final String tag) {
        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if ("USER_UPDATE_PROFILE_TAG".equals(tag))
                    ((BaseActivity) mContext).hideProgressDialog();
                ((BaseActivity) mContext).showShortToast(message);
            }
        });
    }

    @Override
    public void onAPIParsingException(final JSONException e, final String tag) {
        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if ("USER_UPDATE_PROFILE_TAG".equals(tag))
                    ((BaseActivity) mContext).hideProgressDialog();
                ((BaseActivity) mContext).showShortToast(e.getMessage());
            }
        });
    }

    /**
     * Prompt card types chosen by arrangeCards. addSystemCard hands them out in turn, using
     * cardsCounter as the next index.
     */
    private List<Integer> cardsList = new ArrayList<>();
    /**
     * Card type values that arrangeCards picks by index.
     */
    private int[] cards = {1, 2, 3, 4, 5, 6};
    private int cardsCounter;

    /**
     * Rebuilds cardsList from the current profile in a fixed order: 1 with no school, 2 with an
     * unverified mobile, 3 when any parent name, email or mobile is null or empty, 4 when the
     * address or any of country, state or city is missing, and 6 when email verification is 2.
     * With no profile the list stays empty. Only tab 0 calls this, so other tabs get no prompt
     * cards.
     */
    private void arrangeCards() {
        cardsList.clear();
        NewProfileData userProfileData = QuavodorApplication.getInstance().getNewProfileData();

        if (userProfileData != null) {
            if (userProfileData.getSchoolId() == 0) {
                cardsList.add(cards[0]);
            }

            if (userProfileData.getIsMobileVerified() == 0) {
                cardsList.add(cards[1]);
            }

            if (userProfileData.getFatherName() == null
                    || userProfileData.getParentEmailId() == null
                    || userProfileData.getParentMobileNumber() == null
                    || userProfileData.getFatherName().isEmpty()
                    || userProfileData.getParentEmailId().isEmpty()
                    || userProfileData.getParentMobileNumber().isEmpty()) {
                cardsList.add(cards[2]);
            }

            if (userProfileData.getAddress() == null
                    || userProfileData.getMnCountryId() == 0
                    || userProfileData.getMnStateId() == 0
                    || userProfileData.getMnCityId() == 0
                    || userProfileData.getAddress().isEmpty()) {
                cardsList.add(cards[3]);
            }

            if (userProfileData.getIsEmailVerified() != 0) {
                if (userProfileData.getIsEmailVerified() == 2) {
                    cardsList.add(cards[5]);
                }
            }
        }
    }

    /**
     * Builds the list shown on screen: an optional verification card, then a type 10 placeholder
     * when there are no feed cards (except on tab 2 without a section), then feed cards in chunks
     * of 2, 4 and then 8. One prompt follows each chunk that still has cards behind it, and any
     * unused prompts go at the end. Example with 5 cards and cardsList [1, 2]: 9, c1, c2, 1, c3,
     * c4, c5, 2.
     */
    private List<FeedCardData> prepareCards(List<FeedCardData> cardData, boolean showProfileVerification) {
        List<FeedCardData> listWithSystemCards = new ArrayList<>();
        int max = 8;

        if (showProfileVerification) {
            FeedCardData feedCardDataVerifyProfile = new FeedCardData();
            feedCardDataVerifyProfile.setCardType(9);
            listWithSystemCards.add(feedCardDataVerifyProfile);
        }

        // An empty page on tab 2 with no section gets no placeholder, because the section form is
        // shown instead.
        if ((cardData == null || cardData.size() == 0) && (feedTabsFragmentIndex != 2 || !showSectionFill())) {
            FeedCardData dummyCardData = new FeedCardData();
            dummyCardData.setCardType(10);
            listWithSystemCards.add(dummyCardData);
        }

        List tempCardData = new ArrayList<FeedCardData>();
        tempCardData.addAll(cardData);
        int cardsCount = tempCardData.size();
        for (int i = 0; i < cardsCount; i++) {
            // number of feed cards between system cards: 2, 4, 8, then 8 from there on
            int pow = (int) Math.pow(2, i) * 2;

            // Math.pow is cast to int before doubling, so from i = 30 the product overflows to a
            // negative number (2^30 * 2 wraps to Integer.MIN_VALUE). Both too-large and negative
            // values fall back to 8.
            if (pow > max || pow < 0) {
                pow = max;
            }

            int tempCount = 0;
            for (int k = 0; k < pow; k++) {
                tempCount++;
                // When more cards remain than the chunk size, one card moves per pass. Otherwise
                // the j loop moves cards while the list shrinks, so each pass moves about half of
                // what is left (3 left: 2, then 1), and later passes of k move the rest.
                if (pow < tempCardData.size()) {
                    listWithSystemCards.add(((FeedCardData) tempCardData.get(0)));
                    tempCardData.remove(0);
                } else {
                    for (int j = 0; j < tempCardData.size(); j++) {
                        listWithSystemCards.add(((FeedCardData) tempCardData.get(0)));
                        tempCardData.remove(0);
                    }
                }

            }
            // tempCount equals pow after the k loop, so a prompt is added exactly when feed cards
            // remain after this chunk.
            if (tempCount == pow && tempCardData.size() > 0) {
                addSystemCard(listWithSystemCards);
            }
        }
        // Appends every prompt from cardsCounter to the end of cardsList after the last feed card;
        // addSystemCard then wraps cardsCounter back to 0.
        if (cardsCounter < cardsList.size()) {
            for (int l = cardsCounter; l < cardsList.size(); l++) {
                addSystemCard(listWithSystemCards);
            }
        }
        return listWithSystemCards;
    }

    /**
     * Appends a card whose type is the next prompt in cardsList and advances the rotation,
     * wrapping to 0 after the last entry. With an empty cardsList it adds nothing.
     */
    private void addSystemCard(List<FeedCardData> listWithSystemCards) {
        if (cardsList.size() > cardsCounter) {
            FeedCardData feedCardDataVerifyProfile = new FeedCardData();
            feedCardDataVerifyProfile.setCardType(cardsList.get(cardsCounter));
            listWithSystemCards.add(feedCardDataVerifyProfile);
            cardsCounter++;
            if (cardsCounter >= cardsList.size()) {
                cardsCounter = 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing while the adapter has no cards. Offline, or on tab 2 without a section, it only
     * calls setLoaded so scrolling can trigger it again. Otherwise it appends a null row as a
     * loading placeholder, which the append branch of setAdapter or the failure branch of
     * onAPIResponse removes, and requests the page at offset.
     */
    @Override
    public void onLoadMore() {
        if (feedAdapter.getCards().size() > 0) {
            if (!NetworkUtils.isConnected(mContext) || (feedTabsFragmentIndex == 2 && showSectionFill())) {
                feedAdapter.setLoaded();
                return;
            }
            feedAdapter.getCards().add(null);
            feedAdapter.notifyItemInserted(feedAdapter.getCards().size() - 1);
            getFeedApiResponse();
        }
    }

    public void shareWithFb(int position) {
        shared_card_position = position;
    }

    /**
     * Reads the shared card and feed from the application object. When a card holds several
     * messages, the aggregated position stored there picks which one to use. OTYPE_GROUP_NCERT
     * cards yield text-book text from FeedUtils when the URL is set, OTYPE_GROUP_ANA cards yield
     * the question's truncated text, and other cases yield an empty string.
     */
    private String getContent() {
        FeedCardData card = QuavodorApplication.getInstance().getSharedCardData();
        FeedData feedData = QuavodorApplication.getInstance().getFeedData();
        if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(card.getoType())) {
            FeedCardData.NcertData ncertData = null;
            List<? extends FeedCardData.MessageData> messages = card.getMessageDatas();
            if (card.getMessageDatas() != null) {
                if (card.getMessageDatas().size() > 1) {
                    int NCERTpostion = QuavodorApplication.getInstance().getAggregatedCardPosition();
                    ncertData = (FeedCardData.NcertData) messages.get(NCERTpostion);
                } else {
                    ncertData = (FeedCardData.NcertData) messages.get(0);
                }
            }
            NCERTData ncertBookDataLocal = feedData.getNcertData().get(ncertData.getQuestionId());
            if (ncertBookDataLocal != null) {
                if (!ncertData.getUrl().equals("") && !ncertData.getUrl().equals("null")) {
                    String content = new FeedUtils().getNcertTextBookText(ncertData.getUrl(), card.getoType())[0];
                    return content;
                }
            }

        } else if (Arrays.asList(Constants.OTYPE_GROUP_ANA).contains(card.getoType())) {
            FeedCardData.AnaData anaData = null;
            List<? extends FeedCardData.MessageData> messages = card.getMessageDatas();
            if (card.getMessageDatas() != null) {
                if (card.getMessageDatas().size() > 1) {
                    int anaPostion = QuavodorApplication.getInstance().getAggregatedCardPosition();
                    anaData = (FeedCardData.AnaData) messages.get(anaPostion);
                } else {
                    anaData = (FeedCardData.AnaData) messages.get(0);
                }
            }
            QuestionData questionDataLocal = feedData.getAnaData().getQuestions().get(anaData.getQuestionId());
            if (questionDataLocal != null) {
                String content = questionDataLocal.getTextTruncated();
                return content;
            }

        } else if (card.getoType() == 31) {
            FeedCardData.BadgeData badgeData = (FeedCardData.BadgeData) card.getMessageDatas().get(0);
            String content = "";
            return content;
        } else if (card.getoType() == 309) {
            FeedCardData.VideoData videoData = (FeedCardData.VideoData) card.getMessageDatas().get(0);
            String id = videoData.getVideoId();
        }

        return "";
    }

    @Override
    public void onCloseCard(final FeedCardData carddata) {
        closeCard(carddata);
    }

    /**
     * Type 8 cards open a dialog. When activity is 1 and the first user id is the signed-in user,
     * it is a delete dialog; otherwise it is a report dialog, with share set when activity is not
     * 1 so the sharer can be named. Other cards get a yes/no confirmation that deletes by mongo id
     * and cache name.
     */
    public void closeCard(final FeedCardData carddata) {

        if (carddata.getCardType() == 8) {
            int uId = carddata.getUserId()[0];
            if (carddata.getActivity() == 1) {
                if (uId == QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
                    showPostDeleteDialog(carddata.getPostId(), carddata);
                } else {
                    UserData userData = feedAdapter.getFeedData().getUserData().get(uId);
                    showReportPostActionDialog(carddata.getObjectId(), userData.getFullName(), userData.getUserId(), carddata, false);
                }
            } else {
                UserData userData = feedAdapter.getFeedData().getUserData().get(uId);
                showReportPostActionDialog(carddata.getObjectId(), userData.getFullName(), userData.getUserId(), carddata, true);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure you want to Delete this card?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            if (NetworkUtils.isConnected(mContext)) {
                                // The card is removed from the list right after the request is
                                // sent, without waiting for the DELETE_CARD response.
                                new FeedManager(new FeedParser(mContext), (FeedPagerFragment.this)).deletCard("DELETE_CARD", getUserId(), carddata.getMongoId(), carddata.getCacheName());
                                notifyAdapter(carddata);
                            } else {
                                Toast.makeText(mContext, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_LONG).show();
                                dialog.cancel();
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    })
                    .setTitle("Confirm")
                    .setIcon(R.drawable.ic_dialog_alert_holo_light);
            AlertDialog confirmDialog = builder.create();
            confirmDialog.show();
        }
    }

    private void showPostDeleteDialog(final int postId, final FeedCardData carddata) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.e_post_delete);

        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterName is indexed by the tab, so the tab index must be 0 to 5 here.
                new FeedManager(new FeedParser(), FeedPagerFragment.this).deletePostCard("DELETE_CARD", carddata, filterName[feedTabsFragmentIndex]);
                notifyAdapter(carddata);
                dialog.dismiss();
            }
        });

        Button btnNo = dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Filter names in tab order 0 to 5, sent along with post deletions.
     */
    private String[] filterName = {"feed", "friends", "my_section", "my_class", "my_school", "my_post"};

    /**
     * With share set, the first id from the card's share details is stored in shareCardUserId and
     * named in the second option. If the share details have no ids, the method returns without
     * showing the dialog.
     */
    public void showReportPostActionDialog(final int postId, String UserName, final int uId, final FeedCardData carddata, final boolean share) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogcontainer = inflater.inflate(R.layout.e_dashboard_report_post_action_dialog, null);
        dialog.setContentView(dialogcontainer);

        final RadioGroup radioGroup = dialogcontainer.findViewById(R.id.radioGroup);
        radioGroup.clearCheck();

        RadioButton radioButton1 = dialogcontainer.findViewById(R.id.radioButton1);
        radioButton1.setText("I don't want to see posts from " + UserName);

        RadioButton radioButton2 = dialogcontainer.findViewById(R.id.radioButton2);

        if (share) {
            Integer[] userIds = carddata.getCardShareDetails().getUserId();
            if (userIds != null && userIds.length != 0) {
                shareCardUserId = userIds[0];
            } else {
                return;
            }

            UserData userSharedData = feedAdapter.getFeedData().getUserData().get(shareCardUserId);
            radioButton2.setVisibility(View.VISIBLE);
            radioButton2.setText("I don't want to see posts from " + userSharedData.getFullName());
        } else {
            radioButton2.setVisibility(View.GONE);
        }

        RadioButton radioButton3 = dialogcontainer.findViewById(R.id.radioButton5);
        radioButton3.setText(UserName + " is not from my school");

        Button cancel = dialogcontainer.findViewById(R.id.cancel_Btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button submit = dialogcontainer.findViewById(R.id.submit_Btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing checked the id is -1, so the lookup finds no view and the index is
                // -1. feedType then stays "0" and a toast asks for a reason.
                int radioId = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(radioId);
                int idx = radioGroup.indexOfChild(radioButton);
                String feedType = "0";

                // Maps the checked button's position among the group's children to a reason code.
                // Positions 0 and 1 both give "4"; position 2, for example, gives "5".
                switch (idx) {
                    case 0:
                        feedType = "4";
                        break;
                    case 1:
                        feedType = "4";
                        break;
                    case 2:
                        feedType = "5";
                        break;
                    case 3:
                        feedType = "6";
                        break;
                    case 4:
                        feedType = "7";
                        break;
                    case 5:
                        feedType = "8";
                        break;
                    case 6:
                        feedType = "9";
                        break;
                }

                if (feedType.equals("0")) {
                    ((BaseActivity) mContext).showShortToast("Please select a reason.");
                    return;
                } else {

                    // Position 1 is the option naming the sharer, so that report names
                    // shareCardUserId; every other reason names the post's author, uId.
                    if (idx == 1)
                        new FeedManager(new FeedParser(), FeedPagerFragment.this).abuse("feed_abuse_card", postId, feedType, shareCardUserId);
                    else
                        new FeedManager(new FeedParser(), FeedPagerFragment.this).abuse("feed_abuse_card", postId, feedType, uId);
                    new FeedManager(new FeedParser(), FeedPagerFragment.this).deletePostCard("DELETE_CARD", carddata, filterName[feedTabsFragmentIndex]);
                    notifyAdapter(carddata);
                    dialog.dismiss();
                }


            }
        });

        dialog.show();
    }

    /**
     * Finds the first matching row, by item id for type 8 cards and by the first mongo id
     * otherwise, then removes it and notifies the adapter. Rows without a mongo id are skipped,
     * and no match changes nothing.
     */
    private void notifyAdapter(FeedCardData carddata) {
        int indexToremove = -1;
        if (carddata.getCardType() == 8) {
            for (int i = 0; i < feedAdapter.getCards().size(); i++) {
                if (feedAdapter.getCards().get(i).getItemId() == carddata.getItemId()) {
                    indexToremove = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < feedAdapter.getCards().size(); i++) {
                if (feedAdapter.getCards().get(i).getMongoId() != null &&
                        feedAdapter.getCards().get(i).getMongoId().length > 0 &&
                        feedAdapter.getCards().get(i).getMongoId()[0].equals(carddata.getMongoId()[0])) {
                    indexToremove = i;
                    break;
                }
            }
        }
        if (indexToremove != -1) {
            feedAdapter.getCards().remove(indexToremove);
            feedAdapter.notifyItemRemoved(indexToremove);
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openBadgeDetail(int badgeId) {
        final BottomTabParentActivity activity = (BottomTabParentActivity) mContext;
        // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
        // valid colour string.
        int titleColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(activity));

        final FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction();
        final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        final Fragment older = fragmentManager.findFragmentByTag("DETAILED_BADGES_FRAG");

        // A badge dialog still registered under the same tag is queued for removal; the removal is
        // committed only after the new dialog's show() call.
        if (older != null) {
            ft.remove(older);
        }

        BadgeInDetailFragment.newInstance(badgeId, titleColor).show(fragmentManager, "DETAILED_BADGES_FRAG");
        ft.commit();
    }


    public int previous_load_more_card_position = -1;
    public int load_more_count = 0;

    @Override
    public void onLoadMorepages(int position) {
        // Counts consecutive calls for the same position: positions 4, 4, 7 give counts 1, 2, 1.
        // It then records the position and re-binds that row so the adapter redraws it.
        if (previous_load_more_card_position == position)
            load_more_count++;
        else
            load_more_count = 1;
        previous_load_more_card_position = position;

        loadMore_count_position = position;
        feedAdapter.notifyItemChanged(position);
    }

    public int loadMore_count_position = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    boolean showLoader = false;

    public void showLoader() {
        // Records the state first, so onResume can apply it if the views do not exist yet.
        // setImageUrl loads the profile picture through the application's image loader.
        showLoader = true;
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
            userPic.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        }
    }

    public void hideLoader() {
        showLoader = false;
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.GONE);
        }
    }
}
