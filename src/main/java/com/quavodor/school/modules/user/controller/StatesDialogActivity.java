/*
 * Fetches the states of a country from the server and lets the user pick one, returning the name
 * and its id to the caller. onCreate reads the "addressType" and "countryId" extras, requests
 * "GET_STATES", and registers a theme-change receiver that onDestroy unregisters. A successful
 * reply goes to setcountryList, which sorts the state names ignoring case and shows them. Tapping
 * a row maps the name back to its key and returns both with RESULT_OK. The calling screen's loader
 * dialog, chosen by addressType, is dismissed through a static field once the list shows or the
 * request fails.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.askandanswer.model.data.Subject;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Dialog activity that lets the user pick a state of the given country.
 */
public class StatesDialogActivity extends BaseActivity implements OnAPIResponseListener {

	private final String TAG = "DEBUG123-StatesDialogActivity";
	private ListView lv;
	private TextView tv_HeadingTextView;
	private Handler handler;
	private Subject subject;
	private int themeColor;
	/**
	 * State key to state name, as parsed from the response; kept for the reverse lookup on tap.
	 */
	private TreeMap<String, String> statesList;
	private BroadcastReceiver broadcastReceiver;
	private String countryId;
	private String addressType;
	private Dialog loginLoaderWaitDialog;
	private boolean bReceiversRegistered = false;

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("choose_state"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set before setContentView so the dialog style applies to the inflated
		// layout.
		setTheme(R.style.CustomDialogTheme);
		setContentView(R.layout.dialog_askandanswer_select);
		initlizeUi();
		// addressType is needed later by dismissCallerLoader to pick which caller's dialog to
		// close.
		addressType = getIntent().getExtras().getString("addressType");
		countryId = getIntent().getExtras().getString("countryId");
		UserManager mUserManager = new UserManager(
				new UserParser(), this); 
		mUserManager.getStatesList("GET_STATES", Utils.parseInt(countryId,0));
		// Kept so onDestroy can unregister the same receiver.
		broadcastReceiver = ProfileUtils.registerThemeColorChangeReceivers(this);
		setColorTheme();
	}

	@Override
	protected void onDestroy() {
		if (broadcastReceiver != null) {
			ProfileUtils.unRegisterThemeColorChangeReceivers(this,
					broadcastReceiver);
		}
		super.onDestroy();
	}

	public void onThemeColorChange() {
		setColorTheme();
	}

	private void setColorTheme() {
		themeColor = Color.parseColor(SharedPrefUtils
				.getUserProfileThemeColor(this));
		LinearLayout titleLl = (LinearLayout) findViewById(R.id.title_template_title_head_ll);
		titleLl.setBackgroundColor(themeColor);

	}
	
	
	/**
	 * Closes the dialog when the close icon or its container is tapped.
	 */

	public void onClickEditIcon1(View source) {
		switch (source.getId()) {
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
	

	private void initlizeUi() {
		setupToolbar();
		// Gets the ListView from the View list of the parent activityId
		lv = (ListView) findViewById(R.id.dialog_askandanswer_listview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent returnIntent = new Intent();
				// valueList is sorted, so position indexes the sorted names, not the map's order.
				returnIntent.putExtra("StateSelection", valueList.get(position));
				// Reverse lookup by name: if two states share a name, the first key in map order
				// is returned. If none matches, String.valueOf(null) yields the text "null".
				returnIntent.putExtra("stateIdSelected", String.valueOf(getKeyFromValue(statesList, valueList.get(position))));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
	
	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setTitle(getResources().getString(R.string.question_select_state));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * The row count comes from the map and the labels come from the sorted list; both hold one
	 * entry per state.
	 */
	class ChapterSelector extends BaseAdapter {
		private Context context;
		private TreeMap<String, String> values;
		private ArrayList<String> valueList;

		public ChapterSelector(Context context, TreeMap<String, String> values, ArrayList<String> valueList) {
			this.context = context;
			this.values = values;
			this.valueList = valueList;
		}

		public int getCount() {
			return values.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.e_askanswer_spinner, parent, false);
			TextView textView = (TextView) row.findViewById(R.id.e_askanswer_spinner_adapter_txt);
			textView.setText(valueList.get(position));
			return row;
		}

	}

	/**
	 * State names in display order, shared by the adapter and the row click listener.
	 */
	ArrayList<String> valueList = new ArrayList<String>();

	/**
	 * Scans every key and returns the first whose value equals the given one, or null when none
	 * does; cost grows with map size.
	 */
	public static Object getKeyFromValue(Map hm, Object value) {
		for (Object o : hm.keySet()) {
			if (hm.get(o).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public void setcountryList(TreeMap<String, String> statesList) {
		this.statesList = statesList;
		// Only the values are collected; the key read below is not used.
		Iterator<Entry<String, String>> it = this.statesList.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, String> pair = it.next();
			String key = pair.getKey();
			String value = pair.getValue();
			valueList.add(value);
		}
		// Ignoring case puts "delhi" before "Goa", while natural order would put "Goa" first
		// because upper-case letters sort before lower-case ones.
		Collections.sort(valueList, String.CASE_INSENSITIVE_ORDER);
		lv.setAdapter(new ChapterSelector(this, this.statesList,valueList));
		
		dismissCallerLoader();
	}
	
	@Override
	public void onAPIResponse(AppData data, String taskId) {
		hideProgressDialog();
		if (data != null) {
			if (data.isSucceeded()) {
				// The parser is expected to deliver a TreeMap here; any other type throws
				// ClassCastException.
				setcountryList((TreeMap<String, String>) data.getData()); 	
			} else {
				dismissCallerLoader();
				handleCommonErrors(data);
			}
		}
	}

	private void dismissCallerLoader() {
		// "UserAddress" closes UpdateUserAddressActivity's dialog; any other type closes
		// AddYourSchoolActivity's dialog, and only when it is set.
		if (addressType.equals("UserAddress")) {
			UpdateUserAddressActivity.dialog.dismiss();
		} else if (AddYourSchoolActivity.dialog != null) {
			AddYourSchoolActivity.dialog.dismiss();
		}
	}

	@Override
	public void onAPIParsingException(JSONException ex, String taskId) {
		hideProgressDialog();
		dismissCallerLoader();
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}

	@Override
	public void onInternalServerError(String taskId, String message) {
		hideProgressDialog();
		dismissCallerLoader();
		// Same as a parsing failure: the caller's loader is closed and RESULT_CANCELED is
		// returned.
		finish();
	}

}
