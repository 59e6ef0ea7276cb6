/*
 * Runs the tabbed feed screen: it installs its own toolbar with a notification badge, six tabs
 * whose pages come from FeedPagerFragment through a state pager adapter, and a button that opens
 * the posting screen. When the fragment attaches, it registers four receivers for in-app
 * broadcasts (show loader, hide loader, card actions, card posted) on the attach context, and it
 * unregisters them from that same context on detach. Each receiver finds the pager's current page
 * by view tag and updates that page's loader or its FeedAdapter data. The unread notification
 * count is requested when the view is created and arrives in onAPIResponse, which updates the
 * badge in the options menu. Receivers can fire before the pager exists, so the page lookups
 * return null until setUpTabLayout has run.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedAdapter;
import com.quavodor.school.modules.feed.controller.FeedNotificationActivity;
import com.quavodor.school.modules.feed.controller.PostToSchool;
import com.quavodor.school.modules.feed.controller.SystemCardHandleNew;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.PostDetailData;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.webengage.sdk.android.WebEngage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link FeedFragmentNew#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeedFragmentNew extends Fragment implements OnAPIResponseListener {
    /**
     * Bundle keys under which newInstance stores its two arguments; onCreate reads them back with
     * the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned only in setUpTabLayout; getFragment and getCurrentFragment check it for null
     * because receivers are registered in onAttach, before any view exists.
     */
    ViewPager viewPager;
    private FloatingActionButton fabPost;
    private String mParam1;
    private String mParam2;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    /**
     * Kept from onCreateOptionsMenu so the badge inside the notification action view can be
     * changed after the menu is built.
     */
    private Menu menu;
    /**
     * Built in setUpToolBar from the host activity; the three profile/email handlers near the end
     * delegate to it.
     */
    private SystemCardHandleNew mSystemCardHandle;
    /**
     * Set in onAttach before the receivers are registered, so registration and the later
     * unregistration in onDetach use the same context.
     */
    private Context mContext;
    /**
     * Keep the exact receiver objects returned by the register methods, because unregisterReceiver
     * must be given the same instance that was registered.
     */
    private BroadcastReceiver broadcastReceiverShowLoader,broadcastReceiverHideLoader,broadcastReceiverCardActions,broadcastReceiverPostCard;


    public FeedFragmentNew() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeedFragmentNew.
     */
    public static FeedFragmentNew newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields because the framework keeps a fragment's
        // arguments when it recreates the fragment.
        FeedFragmentNew fragment = new FeedFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name "Feed" to WebEngage analytics each time the fragment starts, not
        // only on first creation.
        WebEngage.get().analytics().screenNavigated("Feed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the notification item and its
        // badge would not exist.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_feed_fragment_new,container,false);
        fabPost= (FloatingActionButton) view.findViewById(R.id.fabPost);

        fabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent postToSchool= new Intent(mContext, PostToSchool.class);
                startActivity(postToSchool);
            }
        });

        // The toolbar is installed before the count request starts; the badge update later depends
        // on the menu that the framework builds for this toolbar.
        setUpToolBar(view);
        setUpTabLayout(view);
        getNewNotificationCount();
        return view;
    }

    private void getNewNotificationCount() {
        // The fragment is the response listener, and the tag passed here must match the string
        // compared in onAPIResponse, or the result is ignored.
        FeedManager mFeedManager = new FeedManager(new FeedParser(), this);
        mFeedManager.getNewNotificationsCount("feed_notifications_count_request_tag");
    }

    private void setUpToolBar(View view) {
        // Requires the host to be a BottomTabParentActivity; any other host makes this cast throw
        // ClassCastException.
        BottomTabParentActivity activity = ((BottomTabParentActivity) getActivity());
        // Hides the activity's own toolbar and makes this fragment's toolbar the support action
        // bar, so the title and menu appear in the fragment's layout.
        activity.showToolBar(false);
        activity.setTheme(0);
        activity.setSupportActionBar((Toolbar)view.findViewById(R.id.toolbar));
        mSystemCardHandle = new SystemCardHandleNew(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when an action bar is
        // present.
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle("Feed");
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_feed, menu);
        this.menu = menu;
        final MenuItem filterMenuItem = menu.findItem(R.id.notification);
        // A menu item with a custom action view does not send its clicks to onOptionsItemSelected
        // by itself, so this listener forwards them.
        filterMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(filterMenuItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Marks notifications as seen on the server, clears the badge at once with a count of 0,
        // then opens the notification list.
        if (id == R.id.notification) {
            FeedManager mFeedManager = new FeedManager(new FeedParser(), this);
            mFeedManager.putNotified("feed_notified");
            showOrHideNotificationCount(0);
            Intent intent = new Intent(getActivity(), FeedNotificationActivity.class);
            startActivity(intent);
        }

        // Returns true for every item, including ones other than the notification item, so all
        // selections are reported as consumed.
        return true;
    }

    /**
     * Positive counts show the number, for example 3 shows "3"; zero or negative counts hide the
     * badge. It reads the action view from the stored menu, so it depends on onCreateOptionsMenu
     * having run.
     */
    private void showOrHideNotificationCount(int notifyCounts) {
        TextView mTextViewNotification;
        RelativeLayout rl = (RelativeLayout) menu.findItem(R.id.notification).getActionView();
        mTextViewNotification = (TextView) rl.findViewById(R.id.notification_text);
        if (notifyCounts > 0) {
            mTextViewNotification.setVisibility(View.VISIBLE);
            mTextViewNotification.setText("" + notifyCounts);
        } else {
            mTextViewNotification.setVisibility(View.GONE);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before the receivers are registered because the register calls and
        // the later unregister calls both use it.
        mContext = context;
        super.onAttach(context);
        broadcastReceiverShowLoader = registerShowLoaderReceivers(mContext);
        broadcastReceiverHideLoader = registerHideLoaderReceivers(mContext);
        broadcastReceiverCardActions = registerCardActionReceivers(mContext);
        broadcastReceiverPostCard = registerPostCardReceivers(mContext);
    }

    @Override
    public void onDetach() {
        // Each receiver is registered exactly once in onAttach and removed here once; removing a
        // receiver that is not registered throws IllegalArgumentException.
        super.onDetach();
        mListener = null;
        unRegisterShowLoaderReceivers(mContext,broadcastReceiverShowLoader);
        unRegisterHideLoaderReceivers(mContext,broadcastReceiverHideLoader);
        unRegisterCardActionsReceivers(mContext,broadcastReceiverCardActions);
        unRegisterpostCardReceivers(mContext, broadcastReceiverPostCard);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Only successful responses are handled. The body is expected as
        // {"data":{"newNotificationCount":N}}; optInt gives 0 when the count is absent, which
        // hides the badge, and a missing "data" object throws JSONException, which is caught and
        // printed.
        if (appData != null && appData.isSucceeded()) {
            if (tag.equals("feed_notifications_count_request_tag")) {
                String data = (String) appData.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    int notifyCounts = dataObj.optInt("newNotificationCount");
                    showOrHideNotificationCount(notifyCounts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parsing errors and server errors are ignored, so the badge keeps whatever state it already
     * had.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {

    }

    @Override
    public void onInternalServerError(String message, String tag) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The adapter's page count is taken from the number of tabs, so adding a tab here also adds a
     * page. Two listeners keep the two in step: swiping moves the tab indicator, and tapping a tab
     * moves the pager.
     */
    private void setUpTabLayout(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));
        tabLayout.addTab(tabLayout.newTab().setText("Friends"));
        tabLayout.addTab(tabLayout.newTab().setText("My Section"));
        tabLayout.addTab(tabLayout.newTab().setText("My Class"));
        tabLayout.addTab(tabLayout.newTab().setText("My School"));
        tabLayout.addTab(tabLayout.newTab().setText("My Post"));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        FilterActivityViewPagerAdapter adapter = new FilterActivityViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // Returns the fragment corresponding to that position
    public Fragment getFragment(int position)
    {
        if(viewPager!=null)
        {
            // Finds the view tagged "fragment:" plus the position inside the pager, then returns
            // the Fragment stored as the tag of that view's parent. It returns null when the pager
            // is not built or that page is not currently attached, for example position -1 or a
            // page the state adapter has destroyed.
            String name = "fragment:" + position;
            View count = viewPager.findViewWithTag(name);
            if (count == null)
            {
                return null;
            }
            return (Fragment) ((View) count.getParent()).getTag();
        }
        return null;
    }

    /**
     * Creates each page through FeedPagerFragment.create with the tab position. As a
     * FragmentStatePagerAdapter it destroys off-screen pages and saves their state, which is why
     * getFragment can return null for distant tabs.
     */
    public class FilterActivityViewPagerAdapter extends FragmentStatePagerAdapter {
        int noofTabs;

        public FilterActivityViewPagerAdapter(FragmentManager fm, int noOfTabs) {
            super(fm);
            this.noofTabs = noOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return FeedPagerFragment.create(position);

        }

        @Override
        public int getCount() {
            return noofTabs;
        }
    }

    public BroadcastReceiver registerShowLoaderReceivers(Context context){
        IntentFilter s_intentFilter_post_to_school = new IntentFilter();
        s_intentFilter_post_to_school.addAction("com.quavodor.school.SHOW_POST_LOADER");
        BroadcastReceiver broadcastReceiverShowHideLoader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Shows the loader only on the page that is currently visible; if no page is
                // attached, the broadcast is dropped.
                FeedPagerFragment feedPagerFragment = (FeedPagerFragment) getFragment(getCurrentFragment());
                if (feedPagerFragment != null) {
                    feedPagerFragment.showLoader();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(broadcastReceiverShowHideLoader, s_intentFilter_post_to_school, Context.RECEIVER_NOT_EXPORTED);

        return  broadcastReceiverShowHideLoader;
    }

    public void unRegisterShowLoaderReceivers(Context context, BroadcastReceiver broadcastReceiverShowHideLoader) {
        context.unregisterReceiver(broadcastReceiverShowHideLoader);
    }

    public BroadcastReceiver registerCardActionReceivers(Context context){
        IntentFilter s_intentFilterCardActions = new IntentFilter();
        s_intentFilterCardActions.addAction("com.quavodor.school.CARD_ACTIONS");
        BroadcastReceiver broadcastReceiverCardActions = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Card actions go to the visible page's adapter. The extras are tested in order,
                // isCommentType, then shareDetails, then systemCard, and only the first true
                // branch runs.
                FeedPagerFragment feedPagerFragment = (FeedPagerFragment) getFragment(getCurrentFragment());
                if (feedPagerFragment == null) {
                    return;
                }
                FeedAdapter feedAdapter = feedPagerFragment.getFeedAdapter();
                boolean isCommentType = intent.getBooleanExtra("isCommentType", false);
                if (isCommentType) {
                    // The itemId is used as the key into the page's post detail data, and the
                    // count from "commentCount" (default 0) replaces the stored comment count
                    // before the list is redrawn.
                    int itemId = intent.getIntExtra("itemId", -1);
                    if (itemId != -1) {
                        PostDetailData postDetailData = ((FeedPagerFragment) getFragment(viewPager.getCurrentItem())).getFeedAdapter().getFeedData().getPostDetailData().get(itemId);
                        postDetailData.setCommentsCount(intent.getIntExtra("commentCount", 0));
                        ((FeedPagerFragment) getFragment(viewPager.getCurrentItem())).getFeedAdapter().notifyDataSetChanged();
                    }
                }else if (intent.getBooleanExtra("shareDetails", false)) {
                    // Scans for the first card whose item id matches and adds one to its share
                    // count, for example 4 becomes 5. The list is redrawn even when no card
                    // matches.
                    int itemId = intent.getIntExtra("itemId", -1);
                    if(itemId!=-1){
                        for (int i = 0; i < feedAdapter.getCards().size(); i++) {
                            if (feedAdapter.getCards().get(i).getItemId() == itemId) {
                                FeedCardData f = feedAdapter.getCards().get(i);
                                f.setShareCounts(f.getShareCounts()+1);
                                break;
                            }
                        }
                        feedAdapter.notifyDataSetChanged();
                    }
                }else if(intent.getBooleanExtra("systemCard", false)){
                    // A cardType of -1 is passed when the extra is absent, and every card of the
                    // given type is removed.
                    refreshAdapterToRemoveVerifiedCard(intent.getIntExtra("cardType",-1));
                }
            }
        };
        context.registerReceiver(broadcastReceiverCardActions, s_intentFilterCardActions, Context.RECEIVER_NOT_EXPORTED);
        return  broadcastReceiverCardActions;
    }

    public BroadcastReceiver registerPostCardReceivers(Context context){
        IntentFilter s_intentFilterCardActions = new IntentFilter();
        s_intentFilterCardActions.addAction("com.quavodor.school.CARD_POSTED");
        BroadcastReceiver broadcastReceiverPostCard = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // The posted feed arrives as a Serializable extra under "FeedData"; the intent
                // must carry extras, because getExtras() is dereferenced directly.
                FeedData feedData = (FeedData) intent.getExtras().getSerializable("FeedData");
                notifyPostedCardInFeed(feedData);
            }
        };

        context.registerReceiver(broadcastReceiverPostCard, s_intentFilterCardActions, Context.RECEIVER_NOT_EXPORTED);
        return  broadcastReceiverPostCard;
    }

    public void unRegisterpostCardReceivers(Context context, BroadcastReceiver broadCastReceiverPostCard) {
        context.unregisterReceiver(broadCastReceiverPostCard);
    }

    /**
     * Merges a newly posted feed into the visible page. All new cards and every lookup map (users,
     * NCERT, answers, questions, videos, post details) are appended to the adapter's data. New
     * cards are typed 8 when their oType is in OTYPE_GROUP_POST and 0 otherwise, and only the
     * first new card is inserted into the displayed list. A feed with no cards changes nothing.
     */
    private void notifyPostedCardInFeed(FeedData feedData) {
        FeedPagerFragment feedPagerFragment = (FeedPagerFragment) getFragment(getCurrentFragment());
        FeedAdapter adapter = feedPagerFragment == null ? null : feedPagerFragment.getFeedAdapter();
        if (adapter == null) {
            return;
        }
        FeedData feedAdapterData = adapter.getFeedData();
        List<FeedCardData> adapterCards = adapter.getCards();
        if (feedData.getCards().size() > 0) {
            feedAdapterData.getCards().addAll(feedData.getCards());
            feedAdapterData.getUserData().putAll(feedData.getUserData());
            feedAdapterData.getNcertData().putAll(feedData.getNcertData());
            feedAdapterData.getAnaData().getAnswers().putAll(feedData.getAnaData().getAnswers());
            feedAdapterData.getAnaData().getQuestions().putAll(feedData.getAnaData().getQuestions());
            feedAdapterData.getVideoDetailData().putAll(feedData.getVideoDetailData());
            feedAdapterData.getPostDetailData().putAll(feedData.getPostDetailData());

            // tempCard is the same list as feedData.getCards(), so setting types in this loop also
            // changes the cards already appended above.
            List<FeedCardData> tempCard = feedData.getCards();
            for(int i=0;i< tempCard.size();i++){
                if (Arrays.asList(Constants.OTYPE_GROUP_POST).contains(feedData.getCards().get(i).getoType())) {
                    feedData.getCards().get(i).setCardType(8);
                }
                else {
                    feedData.getCards().get(i).setCardType(0);
                }
            }
            // Inserts the card at index 1, just after the first displayed card; this requires the
            // adapter list to hold at least one card, otherwise add throws
            // IndexOutOfBoundsException.
            adapterCards.add(1,tempCard.get(0));
            adapter.setCards(adapterCards);
            adapter.setFeedData(feedAdapterData);
            adapter.notifyDataSetChanged();
        }
    }

    public void unRegisterCardActionsReceivers(Context context, BroadcastReceiver broadcastReceiverCardActions) {
        context.unregisterReceiver(broadcastReceiverCardActions);
    }
    public BroadcastReceiver registerHideLoaderReceivers(Context context){
        IntentFilter s_intentFilter_post_to_school = new IntentFilter();
        s_intentFilter_post_to_school.addAction("com.quavodor.school.HIDE_POST_LOADER");
        BroadcastReceiver broadcastReceiverShowHideLoader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                FeedPagerFragment feedPagerFragment = (FeedPagerFragment) getFragment(getCurrentFragment());
                if (feedPagerFragment != null) {
                    feedPagerFragment.hideLoader();
                }
            }
        };
        context.registerReceiver(broadcastReceiverShowHideLoader, s_intentFilter_post_to_school, Context.RECEIVER_NOT_EXPORTED);

        return  broadcastReceiverShowHideLoader;
    }

    public void unRegisterHideLoaderReceivers(Context context, BroadcastReceiver broadcastReceiverShowHideLoader) {
        context.unregisterReceiver(broadcastReceiverShowHideLoader);
    }

    /**
     * Looks up the edit field in this fragment's current view and hands it to the system card
     * handler; getView() is null before onCreateView and after the view is destroyed.
     */
    public void editEmail(View view){
        EditText editText = (EditText)getView().findViewById(R.id.email_profile_verify_edit_mobileno__etv);
        mSystemCardHandle.editEmail(editText);
    }

    public void openEditProfileActivity(View view) {
        EditText editText = (EditText)getView().findViewById(R.id.profile_verify_edit_mobileno__etv);
        mSystemCardHandle.openEditProfileActivity(editText);
    }
    public void OnClickUpdateProfileCard(View view) {
        MLog.e("DEBUG123-", "systemCardHandleinoncalledprofilecard" + mSystemCardHandle);
        mSystemCardHandle.OnClickUpdateProfileCard(view);
    }

    /**
     * Removes every card of the given type from the visible page. After a removal the counter is
     * stepped back so the card that shifted into that slot is checked too; for types [3,5,5,2] and
     * cardType 5 both 5s go, leaving [3,2]. The page is dereferenced without a null check, so the
     * pager must exist and its current page must be attached.
     */
    public void refreshAdapterToRemoveVerifiedCard(int cardType) {
        FeedPagerFragment feedPagerFragment = (FeedPagerFragment) getFragment(viewPager.getCurrentItem());
        FeedAdapter feedAdapter = feedPagerFragment.getFeedAdapter();

        if (feedAdapter == null) {
            return;
        }
        List<FeedCardData> cards = feedAdapter.getCards();
        if(cards != null && cards.size()>0) {
            for (int cardCounter = 0; cardCounter < cards.size(); cardCounter++) {
                FeedCardData card = cards.get(cardCounter);
                if (card != null && card.getCardType() == cardType) {
                    cards.remove(cardCounter);
                    feedAdapter.notifyItemRemoved(cardCounter);
                    cardCounter--;
                }
            }
        }
    }

    /**
     * Returns the pager's current index, or -1 before the pager exists; getFragment then returns
     * null because the pager is null.
     */
    public int getCurrentFragment(){
        if(viewPager!=null){
            return viewPager.getCurrentItem();
        }
        return -1;

    }
}
