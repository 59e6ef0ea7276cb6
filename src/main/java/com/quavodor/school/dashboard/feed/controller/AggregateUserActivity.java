/*
 * onCreate reads the card and its feed data from the FeedDataHolder singleton, so both must be set
 * before this activity starts. If either is missing, the activity finishes without drawing
 * anything. Otherwise it sets up the toolbar, with a title built from the card's action line, and
 * a list backed by AggregateAdapter with the feed_rowitem layout. onActivityResult redraws that
 * list after a profile returns.
 */
package com.quavodor.school.dashboard.feed.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.dashboard.feed.AggregateAdapter;
import com.quavodor.school.dashboard.feed.model.Card;
import com.quavodor.school.dashboard.feed.model.FeedData;
import com.quavodor.school.dashboard.feed.model.FeedDataHolder;

/**
 * The other users of an aggregated feed card ("Asha & 3 more answered..."), each with a friend
 * button. The card and its feed data come through FeedDataHolder. Profiles opened from here
 * return with request code 90, and the list is redrawn then, since a friend request may have
 * been sent there.
 */
public class AggregateUserActivity extends BaseActivity {

    /**
     * A profile must be started for a result with this value, or no redraw follows its return.
     */
    private static final int PROFILE_REQUEST_CODE = 90;
    private AggregateAdapter aggregateAdapter;

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed_aggregate_users"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedData feedData = FeedDataHolder.getInstance().getFeedData();
        Card card = FeedDataHolder.getInstance().getCard();
        // Finishing here happens before setContentView, so aggregateAdapter stays null.
        // onActivityResult checks for that.
        if (feedData == null || card == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_aggregate_user);
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An action line of "answered this" gives the title "People who answered this". An
            // empty or null action line gives "People".
            actionBar.setTitle(TextUtils.isEmpty(card.getActionLine()) ? "People" : "People who " + card.getActionLine());
        }
        ListView listView = findViewById(R.id.lvAggregateUsers);
        aggregateAdapter = new AggregateAdapter(this, feedData, R.layout.feed_rowitem, card);
        listView.setAdapter(aggregateAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The redraw happens for any result code, and the returned intent is not read.
        if (requestCode == PROFILE_REQUEST_CODE && aggregateAdapter != null) {
            aggregateAdapter.notifyDataSetChanged();
        }
    }
}
