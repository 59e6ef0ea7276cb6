/*
 * Builds the flag dialog and passes the user's choice on. onCreate inflates the layout, finds the
 * views and wires the buttons. Submit calls onSubmit, which hands the radio buttons, the text box
 * and the item to the listener with type 0; the listener reads the reason and sends it.
 * setFlagLayoutVisibility then swaps the reasons for a result message. The listener has to be set
 * before the user submits, and the views only exist once onCreate has run.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavodor.school.R;

/**
 * Asks why a question or answer is being flagged: inappropriate, duplicate or another reason the
 * user types. The listener sends the flag; setFlagLayoutVisibility then shows the outcome.
 */
public class CustomDialog extends Dialog {

	/**
	 * Exactly "1" gives the question title; any other value, null included, gives the answer
	 * title.
	 */
	protected final String isQuestion;
	/**
	 * Protected so that the expert-rating subclass can reuse these fields and change their labels
	 * in its own onCreate.
	 */
	protected RadioButtonClickListener radioButtonClickListener;
	protected InitListener initListener;
	protected RadioButton functionalRadioButton, duplicateRadioButton, otherRadioButton;
	protected EditText otherReasonEditText;
	protected TextView titleTextView, resultTextView;
	private View reasonsLayout, resultLayout;

	public CustomDialog(Context context, String isQuestion) {
		super(context);
		this.isQuestion = isQuestion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		titleTextView = (TextView) findViewById(R.id.tvDialogTitle);
		reasonsLayout = findViewById(R.id.llReasons);
		resultLayout = findViewById(R.id.llResult);
		resultTextView = (TextView) findViewById(R.id.tvResult);
		functionalRadioButton = (RadioButton) findViewById(R.id.rbFunctional);
		duplicateRadioButton = (RadioButton) findViewById(R.id.rbDuplicate);
		otherRadioButton = (RadioButton) findViewById(R.id.rbOther);
		otherReasonEditText = (EditText) findViewById(R.id.etOtherReason);
		// Uses "1".equals so that a null isQuestion cannot throw here.
		titleTextView.setText("1".equals(isQuestion) ? "Report this question" : "Report this answer");

		// The text box is only for the "other" reason.
		((RadioGroup) findViewById(R.id.rgReasons)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hiding the box with GONE does not clear it, so text typed before switching to
				// another reason stays in it.
				otherReasonEditText.setVisibility(checkedId == R.id.rbOther ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
		// Cancel and the OK button on the result panel share this one listener, and both just
		// close the dialog.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		findViewById(R.id.btnCancel).setOnClickListener(dismissListener);
		findViewById(R.id.btnResultOk).setOnClickListener(dismissListener);
	}

	/**
	 * With no listener set, submitting does nothing and the dialog stays open; type 0 tells the
	 * listener that this is a flag.
	 */
	protected void onSubmit() {
		if (radioButtonClickListener != null) {
			radioButtonClickListener.radioButtonClicked(0, otherReasonEditText, functionalRadioButton,
					duplicateRadioButton, otherRadioButton, initListener, isQuestion);
		}
	}

	/**
	 * Both values are only stored here and are passed to the listener together on submit.
	 */
	public void setRadioButtonListener(RadioButtonClickListener radioButtonClickListener, InitListener initListener) {
		this.radioButtonClickListener = radioButtonClickListener;
		this.initListener = initListener;
	}

	/**
	 * 0 shows the reasons, 1 the thanks for a flag that was recorded, 2 the failure message.
	 */
	public void setFlagLayoutVisibility(int state) {
		// Any state other than 0 or 1 shows the failure text. Calling this before onCreate throws,
		// because the layouts are still null.
		if (state == 0) {
			reasonsLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			return;
		}
		reasonsLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		if (state == 1) {
			resultTextView.setText("Thank you! It has been reported and will be reviewed.");
		} else {
			resultTextView.setText("Sorry! It could not be reported. Please try again later.");
		}
	}
}
