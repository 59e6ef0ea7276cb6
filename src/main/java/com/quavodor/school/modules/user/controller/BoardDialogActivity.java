/*
 * Shows the application's current board list as a dialog-styled picker and returns the chosen
 * board to the caller as an activity result. onCreate builds the toolbar and list, reads the board
 * list once, and gives that same list to the inner adapter, so the click listener and the rows
 * index one list by the same position. A tap puts the position, the board's id and its name into
 * the result intent and finishes, while the close icons finish with no result. The title bar
 * colour comes from the stored profile theme, applied at start and again through
 * onThemeColorChange, and the receiver registered in onCreate is passed back to ProfileUtils in
 * onDestroy.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class BoardDialogActivity extends BaseActivity {

    private final String TAG = "DEBUG123-BoardDialogActivity";
    private int themeColor;
    private ListView lv;
    private Handler handler;
    private TextView tv_HeadingTextView;
    private Dialog loginLoaderWaitDialog;
    private Subject subject;
    private List<Board> boardsList;
    private ImageView Iv_search_close_icon;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView so the dialog style applies to the views inflated
        // next.
        setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_askandanswer_select);
        initlizeUi();
        boardsList = QuavodorApplication.getInstance()
                .getCurrentBoardList();
        // The adapter keeps this same list reference, so row order matches the indexes the click
        // listener later reads from boardsList.
        lv.setAdapter(new ChapterSelector(this, boardsList));
        // The returned receiver is kept so onDestroy can hand it to the matching unregister call.
        broadcastReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
        setColorTheme();
    }

    @Override
    public void sendInternalPageView() {

        sendInternalTracking(InternalTrackingManager.
                getInstance().
                getPageViewTrackingInstance("choose_board"));
    }

    public void onThemeColorChange() {
        setColorTheme();
    }

    private void setColorTheme(){
        // The stored colour is a string parsed by Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot read; for example "#3F51B5" becomes an
        // opaque int colour.
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        LinearLayout ll = findViewById(R.id.title_template_title_head_ll);
        ll.setBackgroundColor(themeColor);
    }

    /**
     * Either close id finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onClickEditIcon1(View v) {
        switch (v.getId()) {
            case R.id.search_close_icon1:
                finish();
                break;
            case R.id.search_close_icon1_ll:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
        if(broadcastReceiver != null) {
            ProfileUtils.unRegisterThemeColorChangeReceivers(this,broadcastReceiver);
        }
        super.onDestroy();
    }

    private void initlizeUi() {
        setupToolbar();
        lv = findViewById(R.id.dialog_askandanswer_listview);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // For a tap on row 2 the intent carries 2 under askanswer_chapter_intent, plus the
                // id and name of boardsList.get(2).
                Intent returnIntent = new Intent();
                returnIntent.putExtra("askanswer_chapter_intent",position);
                returnIntent.putExtra("SelectedBoardId",boardsList.get(position).getId());
                returnIntent.putExtra("SelectedBoardName",boardsList.get(position).getName());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        // Zero insets let the toolbar content start at the very edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.question_select_board));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home finishes and consumes the event; every other item goes to the base class.
        if (itemId == android.R.id.home) {  //back button
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    class ChapterSelector extends BaseAdapter {

        private List<Board> values;
        private Context context;

        public ChapterSelector(Context context,
                List<Board> values) {
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        /**
         * getItem returns the position itself and getItemId is always 0; clicks are resolved by
         * position in the listener, not through these.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {

            // A new row is inflated on every call; convertview is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.e_askanswer_spinner,parent, false);
            TextView textView = rowView.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            textView.setText(values.get(position).getName());
            return rowView;
        }
    }// end of adapter

} // end of activity
