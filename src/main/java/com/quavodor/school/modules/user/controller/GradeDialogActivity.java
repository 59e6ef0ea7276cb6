/*
 * Looks up the board at the index passed in the "UserSelectedBoardName" extra in the application's
 * current board list. It lists that board's grades without the "Select Class" entry. Tapping a
 * grade maps its id through CommonUtils.getAppGradeId, warns with a toast when the mapped id
 * differs, and returns the mapped grade's name and id as an OK result before finishing. The title
 * bar takes the profile theme color from shared preferences; a receiver registered in onCreate
 * re-applies it through onThemeColorChange until onDestroy unregisters it.
 */
package com.quavodor.school.modules.user.controller;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

/* --------------------------------------------------------
 * GradeDialogActivity
 * Dialog-styled activity that lets the user pick a grade
 * of the selected board and returns it as the result.
--------------------------------------------------------- */
public class GradeDialogActivity extends BaseActivity {
    private final String TAG = "DEBUG123-GradeDialogActivity";

    private List<Board> boardList;
    private List<Grade> gradesList;

    private Handler handler;
    private TextView tv_HeadingTextView;

    private ListView lv;
    private int boardPos;
    private int themeColor;
    private Subject subject;
    private BroadcastReceiver broadcastReceiver;
    private Dialog loginLoaderWaitDialog;

    @Override
    public void sendInternalPageView(){
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("choose_grade"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the views inflated next are styled with it.
        this.setTheme(R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_askandanswer_select);

        setupToolbar();

        lv = (ListView) findViewById(R.id.dialog_askandanswer_listview);
        Intent intent = getIntent();
        // The launching intent must carry extras; a missing key reads as board index 0.
        boardPos = intent.getExtras().getInt("UserSelectedBoardName");
        boardList = QuavodorApplication.getInstance().getCurrentBoardList();
        MLog.d("boardPos", "boardPos " + boardPos + "\t" + boardList.size());
        for (int i = 0; i < boardList.size(); i++) {
            MLog.d("boardPos", "" + boardList.size());
        }
        // boardPos must be a valid index into boardList, or get throws IndexOutOfBoundsException.
        gradesList = boardList.get(boardPos).getGradeList();
        // Walking backward keeps removals from shifting entries not yet visited. For [Select
        // Class, 6, 7], indexes 2 and 1 are checked first, then index 0 is removed. The removal
        // acts on the list getGradeList returned.
        for (int i = gradesList.size() - 1; i >= 0; i--) {
            if ("Select Class".equals(gradesList.get(i).getName())) {
                gradesList.remove(i);
            }
        }
        // The adapter holds the same gradesList instance, so a clicked position indexes directly
        // into gradesList in the click handler.
        lv.setAdapter(new ChapterSelector(this, gradesList));
        setOnItemClickListener();
        broadcastReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
        setColorTheme();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(R.string.question_select_class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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

    public void onThemeColorChange() {
        setColorTheme();
    }

    private void setColorTheme() {
        // The stored color string must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
        ((LinearLayout)findViewById(R.id.title_template_title_head_ll)).setBackgroundColor(themeColor);
    }

    /**
     * Both close views finish the activity; any other view id does nothing.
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
        }
    }

    class ChapterSelector extends BaseAdapter {
        private List<Grade> values;
        private Context context;

        public ChapterSelector(Context context, List<Grade> values) {
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick carries no information; the
            // handler uses position instead.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
            TextView txtTittle = (TextView) v.findViewById(R.id.e_askanswer_spinner_adapter_txt);
            txtTittle.setText(values.get(position).getName());
            return v;
        }
    }

    private void setOnItemClickListener() {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int gradeId = gradesList.get(position).getId();
                // The tapped grade id is mapped with a first argument of 0. The toast appears only
                // when the mapped id differs from the tapped one, and the result always carries
                // the mapped grade.
                int selectedClass = CommonUtils.getAppGradeId(0, gradeId);
                // The name is looked up in this board's grades by the mapped id; if no grade has
                // that id it is null, and null is what goes into the result.
                String selectedGrade = getGradeName(selectedClass);
                if (gradeId != selectedClass) {
                    Toast.makeText(GradeDialogActivity.this, textToShow(position, selectedGrade), Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent();
                intent.putExtra("askanswer_chapter_intent", selectedGrade);
                // The id is returned as a String, e.g. mapped id 10 is sent as "10".
                intent.putExtra("SelectedGradeId", "" + selectedClass);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private String textToShow(int position, String selectedGrade) {
        return ("Current boardPos does not support " + gradesList.get(position).getName() +
                "You are redirecting to " + selectedGrade);
    }

    /**
     * Linear search that returns the first grade name with a matching id, or null when none
     * matches.
     */
    private String getGradeName(int selectedClassId) {
        for (int i = 0; i < gradesList.size(); i++) {
            if (gradesList.get(i).getId() == selectedClassId) {
                return gradesList.get(i).getName();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver saved in onCreate, so theme broadcasts stop reaching a
        // destroyed activity.
        ProfileUtils.unRegisterThemeColorChangeReceivers(this, broadcastReceiver);
    }
}
