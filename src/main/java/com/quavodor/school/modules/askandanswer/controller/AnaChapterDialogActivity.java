/*
 * A dialog-styled activity that lists the chapters of a SubjectData passed in the "passedSubject"
 * extra and returns the chapter the user taps. The same list is used by the ChapterSelector
 * adapter to draw the rows and by the item-click handler to pick the result, so positions always
 * match. A tap returns the chapter under "askanswer_chapter_intent" with result code 20001; the
 * close icon and the home button finish without a result. A receiver registered in onCreate and
 * removed in onDestroy closes the picker when the logout broadcast arrives.
 */
package com.quavodor.school.modules.askandanswer.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;


public class AnaChapterDialogActivity  extends BaseActivity implements OnAPIResponseListener{

	private boolean isFromExpertAns;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True only between registerReceivers and unregisterReceivers; this prevents a second
     * unregister call, which would throw IllegalArgumentException.
     */
    private boolean    bReceiversRegistered     = false;

	/**
	 * Taken directly from the subject; both the adapter and the click handler index into it.
	 */
	private List<ChapterData> chapterDataList;
	private SubjectData subject;
	private int gradeId, boardId;
	private ListView lv;
	private Dialog loginLoaderWaitDialog;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the dialog style reaches the inflated
        // layout.
        setTheme(R.style.CustomDialogTheme);
		setContentView(R.layout.dialog_askandanswer_select);

		// Must run before setAdapter below, because this call assigns lv.
		initlizeUi();
		// The launching intent must carry a SubjectData under "passedSubject"; without extras, or
		// with a subject whose chapter list is null, onCreate throws.
		subject = (SubjectData)getIntent().getExtras().getSerializable("passedSubject");
		chapterDataList = subject.getChapterDataList();
		lv.setAdapter(new ChapterSelector(this, chapterDataList));
		
		registerReceivers();
	}

    @Override
    public void sendInternalPageView() {
         InternalTrackingManager imp = InternalTrackingManager.getInstance();

         // Records a page view under the name "choose_chapter".
         sendInternalTracking(imp.getPageViewTrackingInstance("choose_chapter"));
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        // Listens only for the logout action, so the picker does not stay open after the user logs
        // out.
        intentFilter.addAction("com.meritnaton.ACTION_LOGOUT");

        bReceiversRegistered = true;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {

                finish();
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterReceivers();
	}

    private void unregisterReceivers() {
        // The flag and the null check make repeated calls harmless; after the first call, later
        // ones do nothing.
        if (bReceiversRegistered && null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
            bReceiversRegistered = false;
            broadcastReceiver = null;
        }
    }
	/**
	 * Finishes without calling setResult, so the caller receives the default canceled result.
	 */
	public void onClickEditIcon1(View v)
	{
		finish();
	}

	private void initlizeUi()
	{
		setupToolbar();
		lv = (ListView) findViewById(R.id.dialog_askandanswer_listview);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> av, final View view, final int i, final long l) {
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();

				// Position i indexes chapterDataList directly; the cast throws ClassCastException
				// at runtime if the ChapterData instance is not Serializable.
				bundle.putSerializable("askanswer_chapter_intent", (Serializable) chapterDataList.get(i));
				intent.putExtras(bundle);
				// The caller must check for result code 20001 to tell a chosen chapter apart from
				// a cancel.
				setResult(20001, intent);
				finish();
			}

		});
		// A non-cancelable loader dialog is prepared here, with the same dialog theme as the
		// activity.
		loginLoaderWaitDialog = new Dialog(this,
                R.style.CustomDialogTheme);
		loginLoaderWaitDialog.setContentView(R.layout.loader);
		loginLoaderWaitDialog.setCancelable(false);
	}

    @Override
    protected void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.tlbSearch);
        // Removes the toolbar's start and end content insets so the title sits flush with its
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // No up arrow is shown, although a home press is still handled in
            // onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(false);
            String toolBarName = getResources().getString(R.string.question_select_chapter);
            ab.setTitle(toolBarName);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with no result, the same as the close icon.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates a new row on every getView call instead of reusing the recycled view, and reads its
     * chapters from the list given to the constructor.
     */
    class ChapterSelector extends BaseAdapter {

		private Context context;
		private List<ChapterData> values;

		public ChapterSelector(Context context, List<ChapterData> values) {
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself rather than the chapter; the click handler reads the
			// chapter from chapterDataList instead.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View adapter_row_view = inflater.inflate(
					R.layout.e_askanswer_spinner, viewGroup, false);

			TextView adapter_textview = (TextView) adapter_row_view
					.findViewById(R.id.e_askanswer_spinner_adapter_txt);

			TextView adapter_textbook_textview = (TextView) adapter_row_view
					.findViewById(R.id.e_askanswer_spinner_textbook_adapter_txt);

			View rowSeparatorView = adapter_row_view
					.findViewById(R.id.row_separator);
			// The separator is hidden on every row.
			rowSeparatorView.setVisibility(View.GONE);

			if (values.get(i).getIsTextBook()) {
				adapter_textbook_textview.setVisibility(View.VISIBLE);
				adapter_textview.setVisibility(View.GONE);
				adapter_textbook_textview
						.setText(values.get(i).getChapterName());

				// setOnClickListener makes the row clickable even with a null listener, so the row
				// consumes taps and onItemClick never fires for textbook headings. Long-clicks are
				// switched off again afterwards.
				adapter_row_view.setOnClickListener(null);
				adapter_row_view.setOnLongClickListener(null);
				adapter_row_view.setLongClickable(false);
			} else {
                adapter_textbook_textview.setVisibility(View.GONE);
                adapter_textview.setVisibility(View.VISIBLE);
                adapter_textview.setText(values.get(i).getChapterName());

			}
			return adapter_row_view;
		}

	}

	@Override
	public void onAPIResponse(AppData appdata, String type) {
		// Only responses of type "chapter_call_tagSS" are looked at; a null response is ignored.
		if (type.equals("chapter_call_tagSS")) {
            if (null == appdata) {
                return;
            }

			appdata.isSucceeded();
		}
	}

	@Override
	public void onAPIParsingException(JSONException error, String type) {
	}

	@Override
	public void onInternalServerError(String controller, String type) {
	}
}
