/*
 * Shows the signed-in user's friends in a searchable grid and shares the feed item passed in as
 * the "jsonString" extra, either with the friends picked in the grid or with every friend loaded
 * so far. onCreate reads the extras and starts the GET_FRIENDS request. The reply comes back
 * through onAPIResponse, which sends it to parseFriends; that fills listFriends and copies it into
 * listFriendsFiltered, the list the adapter shows. Each keystroke in the search box rebuilds
 * listFriendsFiltered from listFriends. A share is sent under the tag SHARE_WITH_MN_FRIENDS, and a
 * reply containing "success" sends one of two broadcasts, chosen by the "myactivity" extra, and
 * closes the screen.
 */
package com.quavodor.school.dashboard.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the OnAPIResponseListener for every FriendsManager it creates, so both the
 * friend-list reply and the share reply arrive in the same callbacks and are told apart only by
 * their tag string.
 */
public class FeedShareWithMNFriendsActivity extends BaseActivity implements OnAPIResponseListener {
    private FeedShareWithMNFriendsAdapter feedShareWithMNFriendsAdapter;
    String jsonString;
    GridView feed_gridView;
    private ProgressBar progressBar;
    /**
     * FRIEND_LIST_LIMIT (99) is the page size sent to the server and also the test for hiding the
     * view-more button; offset starts at 0 and grows by one page after each parsed reply.
     */
    private int offset = 0, FRIEND_LIST_LIMIT = 99;
    /**
     * listFriendsFiltered is the instance given to the adapter, so it is changed in place with
     * clear and add and never reassigned; a new list would not be seen by the grid.
     */
    public ArrayList<User> listFriends = new ArrayList<User>();
    public ArrayList<User> listFriendsFiltered = new ArrayList<User>();
    private LinearLayout list_ll_1, search_bar_view, llShareButtons, ll_NoFriendsMessage;
    private Button btnViewMoreFriends;
    /**
     * Read from the "myactivity" extra, default false; it chooses which broadcast a successful
     * share sends.
     */
    private boolean myActivity;

    @Override
    public void sendInternalPageView() {
       sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed_share_with_mn_friends"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_feed_share_with_mn_friends);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        list_ll_1 = (LinearLayout) findViewById(R.id.list_ll_1);
        search_bar_view = (LinearLayout) findViewById(R.id.search_bar_view);
        llShareButtons = (LinearLayout) findViewById(R.id.llShareButtons);
        ll_NoFriendsMessage = (LinearLayout) findViewById(R.id.ll_NoFriendsMessage);
        btnViewMoreFriends = (Button) findViewById(R.id.btnViewMoreFriends);

        listFriendsFiltered.clear();
        myActivity = getIntent().getBooleanExtra("myactivity",false) ;

        // The "jsonString" extra is required: getExtras() and get() are dereferenced directly, so
        // a launch without it throws NullPointerException.
        jsonString = getIntent().getExtras().get("jsonString").toString();
        // The request starts before the adapter is created below, and parseFriends calls the
        // adapter, so it relies on the reply arriving after onCreate has returned.
        getFriends();
        setupToolbar();
        initUi();

        feed_gridView = (GridView) findViewById(R.id.feed_gridView);
        feedShareWithMNFriendsAdapter = new FeedShareWithMNFriendsAdapter(FeedShareWithMNFriendsActivity.this, listFriendsFiltered);

        feed_gridView.setAdapter(feedShareWithMNFriendsAdapter);
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar =  findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button shows a close icon; onOptionsItemSelected maps it to finish().
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setTitle(getResources().getString(R.string.share_with_frnds_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the home/up item is handled here; any other item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends an implicit broadcast with the action "Share Count Up"; it is used after a successful
     * share when the screen was not opened with myactivity set.
     */
    public void broadcastIntent() {
        Intent intent = new Intent("Share Count Up");
        sendBroadcast(intent);
    }

    /**
     * Takes a View so that it fits the signature of an XML onClick handler; it just closes the
     * screen.
     */
    public void onCloseIconClick(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String className = "FeedShareScreen";
        // Registration here is matched by UnregisterGA in onStop, so analytics is tied to the
        // visible period of the screen.
        AnalyticsHelper.registerGA(this, className);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    @Override
    public void initUi() {
        // progressBar is assigned only here, after the friend request has already started, which
        // is why the response callbacks check it for null.
        progressBar = (ProgressBar) findViewById(R.id.s_theme_progressBar);
        EditText editText =
                (EditText) findViewById(R.id.s_search_searchView);

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // On every change this logs a search event, then rebuilds the filtered list by
            // case-insensitive substring match on the name. For example, "an" keeps "Anna" and
            // "Ryan" but drops "Bob". Empty text matches every name, because contains("") is true,
            // so clearing the box shows the full list again.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SEARCH), FeedShareWithMNFriendsActivity.this);
                listFriendsFiltered.clear();
                for (int index = 0; index < listFriends.size(); index++) {
                    if (listFriends.get(index).getName().toLowerCase().contains(editText.getText()
                            .toString().toLowerCase())) {
                        listFriendsFiltered.add(listFriends.get(index));
                    }
                }
                feedShareWithMNFriendsAdapter.notifyDataSetChanged();
            }
        });

    }
    /**
     * Loading dialog shown by getFriends; it is dismissed at the end of parseFriends and by each
     * callback that carries the GET_FRIENDS tag.
     */
    private android.app.Dialog dialog;

    /**
     * Opens FriendsActivity with the extra feedShare=true.
     */
    public void addFriend(View v) {
        Intent intent = new Intent(this, FriendsActivity.class);
        Bundle dataToSend = new Bundle();
        dataToSend.putBoolean("feedShare", true);
        intent.putExtras(dataToSend);
        startActivity(intent);
    }

    /**
     * Handles both share buttons by view id. The progress bar it shows stays visible until a
     * callback hides it.
     */
    public void onClickShare(View v) {
        System.out.println("onClickShare-->\t" + jsonString);
        if (v.getId() == R.id.Share_with_Selected_btn) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SHARE_WITH_SELECTED), this);
            // With no friend selected, nothing is sent and only a toast is shown.
            if (feedShareWithMNFriendsAdapter.getSelectedFriendsUserIdList().size() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                FriendsManager obj = new FriendsManager(new FriendsParser(), FeedShareWithMNFriendsActivity.this);
                obj.shareWitMnFriends("SHARE_WITH_MN_FRIENDS", ProfileUtils.getUserId(), feedShareWithMNFriendsAdapter.getSelectedFriendsUserIdList(), jsonString);
            } else {
                Toast.makeText(FeedShareWithMNFriendsActivity.this, "Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.Share_with_all_btn) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED, GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SHARE_WITH_ALL), this);
            progressBar.setVisibility(View.VISIBLE);
            FriendsManager obj = new FriendsManager(new FriendsParser(), FeedShareWithMNFriendsActivity.this);
            // Sends listFriends, meaning every friend loaded so far, whatever is selected or
            // filtered in the grid.
            obj.shareWitMnFriends("SHARE_WITH_MN_FRIENDS", ProfileUtils.getUserId(), listFriends, jsonString);
        }

    }

      /**
       * Expects a JSON object with a "friends" array. Each entry needs uid, name, curriculum_name,
       * grade_name, picture, mutual_friends_count and school_name. A missing key throws
       * JSONException, which jumps to the catch, so entries read before the bad one stay in
       * listFriends and the rest are skipped.
       */
      private void parseFriends(String result) {
        try {
            JSONArray jsonArray;
            System.out.println("kpfriends-->\t" + result);
            jsonArray = new JSONObject(result).getJSONArray("friends");
            // An empty page replaces the list, the search bar and the share buttons with the
            // no-friends message.
            if (jsonArray.length() == 0) {
                ll_NoFriendsMessage.setVisibility(View.VISIBLE);
                llShareButtons.setVisibility(View.GONE);
                list_ll_1.setVisibility(View.GONE);
                search_bar_view.setVisibility(View.GONE);
            }
            else{
                llShareButtons.setVisibility(View.VISIBLE);
                llShareButtons.setVisibility(View.VISIBLE);
            }
            System.out.println("kpfriends-->\t" + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                listFriends.add(new User(obj.getInt("uid"), obj.getString("name"), obj.getString("curriculum_name"), obj.getString("grade_name"), obj.getString("picture"), obj.getString("mutual_friends_count"), obj.getString("school_name"), true));
            }

            // A short page means there are no more pages. For example, 40 friends is less than 99,
            // so the view-more button is hidden; exactly 99 keeps it visible.
            if(jsonArray.length() < FRIEND_LIST_LIMIT){
                btnViewMoreFriends.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the catch as well, so whatever entries were parsed before a failure are
        // still shown and the dialog is still closed.
        listFriendsFiltered.addAll(listFriends);
        feedShareWithMNFriendsAdapter.notifyDataSetChanged();
        System.out.println("kpfriends-->\t" + listFriendsFiltered.size());
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // offset moves on by one page even when parsing failed, from 0 to 99 after the first
        // reply.
        offset += FRIEND_LIST_LIMIT;
    }


    /**
     * Offline, no request is made and only a toast appears. The user id must be numeric, because
     * Integer.parseInt throws NumberFormatException otherwise.
     */
    public void getFriends() {

        if (NetworkUtils.isConnected(FeedShareWithMNFriendsActivity.this)) {
            dialog = ProfileUtils.createDialog(FeedShareWithMNFriendsActivity.this);
            dialog.show();

            FriendsManager obj = new FriendsManager(new FriendsParser(), FeedShareWithMNFriendsActivity.this);
            obj.getFriends("GET_FRIENDS", Integer.parseInt(ProfileUtils.getUserId())
                    , offset, FRIEND_LIST_LIMIT);

        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(FeedShareWithMNFriendsActivity.this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null or failed responses hide the progress bar and the friends dialog. For a share, success means the reply
     * text contains "success"; any other reply leaves the screen open. The CARD_ACTIONS broadcast
     * carries the caller's "itemId" (0 if absent) and shareDetails=true.
     */
    @Override
    public void onAPIResponse(AppData appdata, String tag) {
        if (appdata != null) {
            if (appdata.isSucceeded()) {
                // String.valueOf turns null data into the text "null". If that reaches
                // parseFriends, new JSONObject rejects it and the JSONException is caught there.
                String outputString = String.valueOf(appdata.getData());
                switch (tag) {
                    case "SHARE_WITH_MN_FRIENDS":
                        // The share reply's data must be a String for this cast and for the
                        // contains check below.
                        String data = (String) appdata.getData();
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        MLog.d("api response taskListenerCallback", "api response 8\t" + data);
                        if (data.contains("success")) {
                            Toast.makeText(FeedShareWithMNFriendsActivity.this, "Shared with your friend successfully", Toast.LENGTH_LONG).show();
                            // With myactivity set, the broadcast goes to the CARD_ACTIONS action;
                            // otherwise broadcastIntent sends "Share Count Up". In both cases the
                            // screen then finishes.
                            if (myActivity){
                                Intent i = new Intent();
                                i.setAction("com.quavodor.school.CARD_ACTIONS");
                                i.putExtra("itemId", getIntent().getIntExtra("itemId", 0));
                                i.putExtra("shareDetails", true);
                                sendBroadcast(i);
                            }
                            else{
                                broadcastIntent();
                            }

                            finish();
                        }

                        break;
                    case "GET_FRIENDS":
                        parseFriends(outputString);
                        break;
                }
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Only the friend request uses the loading dialog; a share shows the progress bar instead,
        // so the dialog is left alone for other tags.
        if ("GET_FRIENDS".equals(tag) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if ("GET_FRIENDS".equals(tag) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showShortToast(error);
    }

    @Override
    public void onAPIParsingException(JSONException error, String tag) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if ("GET_FRIENDS".equals(tag) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showShortToast(error.toString());
    }
}
