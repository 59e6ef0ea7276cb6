/*
 * Shows the application's cached theme list in a grid and sends the chosen theme colour to the
 * server. The colour is stored locally only after the server reports success. onCreate fills the
 * grid, records which theme matches the stored colour, and paints the header with that colour.
 * postProfileColorTheme remembers the chosen rgb, shows a progress dialog and starts the update.
 * The "UPDATE_THEME_TASKID" response then saves choosenColor to shared preferences, broadcasts a
 * colour-change intent and closes the screen. onclickCancel resets choosenColor to the stored
 * colour and re-sends the previously matched theme, so a reply that still arrives writes back the
 * unchanged colour.
 */
package com.quavodor.school.modules.user.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.GridView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.data.UpdateProfileData;
import com.quavodor.school.modules.user.model.listeners.ProfileThemeUpdateCancelListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

public class ProfileThemeSelectionActivity extends ProfileBaseActivity implements ProfileThemeUpdateCancelListener,
		OnAPIResponseListener {

	private GridView gridView;
	/**
	 * Looked up by grid position in postProfileColorTheme, so keys are expected to equal adapter
	 * positions.
	 */
	private HashMap<Integer, Theme> theme_list;
	private UpdateProfileData updateddata;
	private ProfileThemeAdapter profileThemeAdapter;
	/**
	 * Rgb string of the theme matching the stored colour; it stays null when no theme matches, and
	 * then cancel sends no request.
	 */
	private String oldSelectedThemeCodeId;
	AlertDialog progressDialog;
	/**
	 * Colour written to shared preferences when an update succeeds; set by postProfileColorTheme
	 * or reset by onclickCancel.
	 */
	private String choosenColor;
	int position;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onSetContentView(R.layout.s_profile_theme_select);
		gridView = (GridView) findViewById(R.id.gridView1);
		theme_list = QuavodorApplication.getInstance().getTheme_list();
		if (theme_list != null) {
			profileThemeAdapter = new ProfileThemeAdapter(this, theme_list);
			gridView.setAdapter(profileThemeAdapter);
		}
		getCurrentThemeCode();
		setColorTheme();
	}

	/**
	 * Linear scan over the themes that stops at the first match; the comparison ignores case, so
	 * upper- and lower-case hex digits of the same colour match.
	 */
	private void getCurrentThemeCode() {
		if (theme_list == null) {
			return;
		}
		String currentThemeCode = SharedPrefUtils
				.getUserProfileThemeColor(this);
		Collection<Integer> keys = theme_list.keySet();
		Iterator<Integer> iterator = keys.iterator();

		while (iterator.hasNext()) {
			int temp = iterator.next().intValue();
			Theme themeObject = theme_list.get(temp);
			if (currentThemeCode.equalsIgnoreCase(themeObject.getRgb())) {
				oldSelectedThemeCodeId = themeObject.getRgb();
				break;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed here so the dialog does not stay on screen once the activity leaves the
		// foreground.
		closeProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void postProfileColorTheme(int position) {

		if (theme_list != null) {
			// Kept so onAPIResponse persists exactly the colour that was sent.
			choosenColor = theme_list.get(position).getRgb();
		}
		progressDialog = ProfileUtils.showProgressDialog(this);
		UserManager mUserManager = new UserManager(new UserParser(), this);
		// Integer.parseInt throws NumberFormatException if the stored user id is not a decimal
		// integer.
		mUserManager.updateThemeSelected("UPDATE_THEME_TASKID",
				Integer.parseInt(ProfileUtils.getUserId()), theme_list.get(
						position).getRgb());

	}

	@Override
	public void onclickCancel() {
		String COLOR_CODE = SharedPrefUtils.getUserProfileThemeColor(this);
		// Resetting to the stored colour makes any later success response rewrite the same value
		// instead of a new choice.
		choosenColor = COLOR_CODE;
		if (oldSelectedThemeCodeId != null) {
			UserManager mUserManager = new UserManager(new UserParser(), this);
			mUserManager.updateThemeSelected("UPDATE_THEME_TASKID",
					Integer.parseInt(ProfileUtils.getUserId()), oldSelectedThemeCodeId);
		}
		closeProgressDialog();
		finish();
	}

	private void setColorTheme() {
		String COLOR_CODE = SharedPrefUtils.getUserProfileThemeColor(this);
		// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
		// for anything else.
		int themecolor = Color.parseColor(COLOR_CODE);
		findViewById(R.id.theme_selection_ll).setBackgroundColor(themecolor);
	}

	@Override
	public void onThemeColorChange() {
		setColorTheme();
	}

	@Override
	public void onInternalServerError(String taskId, String message) {
		closeProgressDialog();
	}

	@Override
	public void onAPIResponse(AppData data, String taskId) {
		// The header is repainted on every response, before the task id is checked.
		setColorTheme();
		switch (taskId) {
		case "UPDATE_THEME_TASKID":
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure preferences stay unchanged and the activity stays open.
			if (data.isSucceeded()) {

				SharedPrefUtils
						.putUserProfileThemeColor(
								QuavodorApplication.getInstance()
										.getApplicationContext(), choosenColor);
				// Other screens listening for this action string can repaint with the new colour.
				Intent profileColorChange = new Intent("Change Theme Color");
				sendBroadcast(profileColorChange);
				closeProgressDialog();
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAPIParsingException(JSONException ex, String taskId) {
		closeProgressDialog();
	}

}
