/*
 * Shows the user's feed notifications in a list, with a toolbar action that marks them all read.
 * onCreate sets up the list and toolbar, then requests the notifications; a successful response
 * wraps them in a new NotificationAdapter. Mark-all-read sends its own request, and on success
 * every loaded item is flagged read locally. Both requests show a progress dialog, which every
 * response or error hides.
 */
package com.quavodor.school.modules.feed.controller;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.feed.model.data.FeedNotificationData;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;

import org.json.JSONException;

public class FeedNotificationActivity extends BaseActivity implements OnAPIResponseListener {

    RecyclerView rvNotification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_notification_activity);
        rvNotification =(RecyclerView) findViewById(R.id.rvNotification);

        rvNotification.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvNotification.setLayoutManager(llm);

        setupToolbar();

        getNotification();
    }

    private void getNotification(){
        showProgressDialog(this);
        // The response comes back in onAPIResponse under this tag, which installs the adapter.
        new FeedManager(new FeedParser(), this).getFeedNotifications("feed_notifications_request_tag");
    }

    @Override
    public void sendInternalPageView() {
        this.sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed_notification"));

    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar mBar = getSupportActionBar();
        if (mBar != null) {
            mBar.setDisplayHomeAsUpEnabled(true);
            mBar.setTitle("Notifications");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen, and start_resume triggers the mark-all-read request; other items
        // go to the base class.
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.start_resume:
                MarkAllRead();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_instructions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The inflated start_resume item is retitled every time the menu is prepared, and
        // onOptionsItemSelected treats it as mark-all-read.
        MenuItem bookmarks = menu.findItem(R.id.start_resume);
        bookmarks.setTitle("Mark all read");
        return super.onPrepareOptionsMenu(menu);

    }

    private void MarkAllRead() {
        showProgressDialog(this);
        new FeedManager(new FeedParser(), this).putAllNotificationRead("mark_all_read_request_tag");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // A null or failed response changes nothing on screen beyond hiding the progress dialog.
        if(appData!=null&&appData.isSucceeded()) {
            switch (tag) {
                case "feed_notifications_request_tag": {
                    FeedNotificationData data = (FeedNotificationData) appData.getData();
                    // Each successful load installs a new adapter, replacing any previous one.
                    NotificationAdapter adapter = new NotificationAdapter(data,this);
                    rvNotification.setAdapter(adapter);
                    break;
                }
                // Read flags are set locally only after the server call succeeds. If no list has
                // loaded yet, there is nothing on screen to update.
                case "mark_all_read_request_tag": {
                    NotificationAdapter adapter = (NotificationAdapter) rvNotification.getAdapter();
                    if (adapter == null) break;
                    for (int i = 0; i < adapter.getNotificationList().size(); i++) {
                        adapter.getNotificationList().get(i).setIsRead(1);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Either error only dismisses the progress dialog. If the first load failed, rvNotification
     * has no adapter, so a later successful mark-all-read changes nothing on screen.
     */
    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
    }
}
