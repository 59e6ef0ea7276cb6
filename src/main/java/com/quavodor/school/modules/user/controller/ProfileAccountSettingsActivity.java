/*
 * Shows account settings whose text fields start read-only. Tapping a field's edit icon, or the
 * Add text for the username, unlocks that field, focuses it, opens the keyboard and hides its icon
 * row. Pressing Done or Enter locks the field again and brings the icon row back, leaving the
 * typed text in place. A Facebook disconnect dialog from ProfileUtils appears on first creation
 * and whenever the close icon is clicked.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

public class ProfileAccountSettingsActivity extends
		ProfileBaseActivity  {
	private EditText name_edtv;
	private EditText username_edit_tv;
	private EditText email_id__edit_tv;
	private EditText etFacebookAccountUsername;
	private EditText phoneno_edit_tv;
	private LinearLayout edit_icon_imgv_parent_ll;
	private TextView username_add_spannable_tv;

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProfileUtils.removeActivityTitle(this);
		onSetContentView(R.layout.s_profile_account_settings);
		// initializeUi must run after the layout is set and before the Add label below is used.
		initializeUi();
		// ProfileUtils turns "Add" into a spannable string for the username row label.
		username_add_spannable_tv.setText(ProfileUtils
				.makeSpannableString("Add"));
		// Opening the screen is the only way this dialog is reached; recreation does not show it again.
		if (savedInstanceState == null)
			showFacebookDisconnectDialog(this);

	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initializeUi() {
		/* Edit Disabled fields */
		name_edtv = (EditText) findViewById(R.id.name_edtv);
		username_edit_tv = (EditText) findViewById(R.id.username_edit_tv);
		username_edit_tv = (EditText) findViewById(R.id.username_edit_tv);
		email_id__edit_tv = (EditText) findViewById(R.id.email_id__edit_tv);
		phoneno_edit_tv = (EditText) findViewById(R.id.phoneno_edit_tv);
		etFacebookAccountUsername = (EditText) findViewById(R.id.etFacebookAccountUsername);
		username_add_spannable_tv = (TextView) findViewById(R.id.username_add_spannable_tv);
	}

	/**
	 * Click handler shared by several views and dispatched by id. Each case finds the row holding
	 * that field's edit icon and passes it on, so enableEditText can hide it and the Done listener
	 * can show it again.
	 */
	public void onClickEditIcon(View view) {
		switch (view.getId()) {
		case R.id.email_id__edit_icon_imgv:
			/* Identify email_id field to be made enabled only on click of Edit icon. */
			edit_icon_imgv_parent_ll = null;
			edit_icon_imgv_parent_ll = (LinearLayout) findViewById(R.id.email_id__edit_icon_imgv_parent_ll);
			enableEditText(email_id__edit_tv, edit_icon_imgv_parent_ll);
			break;
		case R.id.name_edit_icon_imgv:
			/* Identify name field to be made enabled only on click of Edit icon. */
			edit_icon_imgv_parent_ll = null;
			edit_icon_imgv_parent_ll = (LinearLayout) findViewById(R.id.name_edit_icon_imgv_parent_ll);
			enableEditText(name_edtv, edit_icon_imgv_parent_ll);
			break;
		case R.id.phoneno_id__edit_icon_imgv:
			/* Identify phone number field to be made enabled only on click of Edit icon. */
			edit_icon_imgv_parent_ll = null;
			edit_icon_imgv_parent_ll = (LinearLayout) findViewById(R.id.phoneno_id__edit_icon_imgv_parent_ll);
			enableEditText(phoneno_edit_tv, edit_icon_imgv_parent_ll);
			break;

		case R.id.username_add_spannable_tv:
			/* Identify username field to be made enabled on click of the Add text. */
			edit_icon_imgv_parent_ll = null;
			edit_icon_imgv_parent_ll = (LinearLayout) findViewById(R.id.username_edit_icon_imgv_parent_ll);
			// The username field stays hidden until Add is tapped, so the Add label is swapped for
			// it before editing starts.
			username_add_spannable_tv.setVisibility(View.GONE);
			username_edit_tv.setVisibility(View.VISIBLE);
			enableEditText(username_edit_tv, edit_icon_imgv_parent_ll);
			break;
		case R.id.username_edit_icon_imgv:
			/*Called from Edit icon click action. */
			edit_icon_imgv_parent_ll = null;
			edit_icon_imgv_parent_ll = (LinearLayout) findViewById(R.id.username_edit_icon_imgv_parent_ll);
			enableEditText(username_edit_tv, edit_icon_imgv_parent_ll);
			break;

		default:
			break;
		}

	}

	public void onCloseIconclick(View view) {
		showFacebookDisconnectDialog(this);
	}

	public void showFacebookDisconnectDialog(final Context context) {
		ProfileUtils.showFacebookDisconnectDialog(context);
	}

	/**
	 * The steps run in order. The field is enabled and focused, and the cursor moves to the end
	 * (for "abc" the selection goes to 3). Then the soft keyboard is forced open, the icon row
	 * hidden, and the clear icon and Done listener attached.
	 */
	private void enableEditText(EditText edtv,
			LinearLayout edit_icon_imgv_parent_ll) {
		edtv.setBackgroundResource(R.drawable.edit_text_holo_light);
		edtv.setEnabled(true);
		edtv.setFocusable(true);
		edtv.requestFocus();
		edtv.setSelection(edtv.getText().length());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtv, InputMethodManager.SHOW_FORCED);
		edit_icon_imgv_parent_ll.setVisibility(View.GONE);
		setCrossIconToEditText(edtv, edit_icon_imgv_parent_ll);
	}

	private void setCrossIconToEditText(final EditText edtv,
			final LinearLayout edit_icon_imgv_parent_ll) {
		// Shows the close drawable at the end of the field.
		edtv.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getApplicationContext().getResources().getDrawable(
						R.drawable.search_close_black), null);
		// Each call installs a new listener, replacing any earlier one on the same field.
		edtv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions can arrive with a null KeyEvent, so the Enter check tests for null
				// before reading the key code.
				if ((actionId == EditorInfo.IME_ACTION_DONE)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Returns the field to its read-only look: no background, disabled, no close
					// icon, and the edit icon row visible again.
					edtv.setBackgroundDrawable(null);
					edtv.setEnabled(false);
					edtv.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
					edit_icon_imgv_parent_ll.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the action unconsumed, so the system still runs its
				// default handling.
				return false;
			}
		});
	}

}
