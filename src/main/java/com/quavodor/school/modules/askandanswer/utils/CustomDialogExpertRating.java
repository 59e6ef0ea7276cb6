package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * Asks why an expert's answer was not helpful: incorrect, incomplete or another reason the user
 * types. The layout and behaviour are those of the flag dialog.
 */
public class CustomDialogExpertRating extends CustomDialog {

	public CustomDialogExpertRating(Context context, String isQuestion) {
		super(context, isQuestion);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("Why was this answer not helpful?");
		functionalRadioButton.setText("The answer is incorrect");
		duplicateRadioButton.setText("The answer is incomplete");
		otherRadioButton.setText("Other");
	}

	@Override
	protected void onSubmit() {
		if (radioButtonClickListener != null) {
			radioButtonClickListener.expertRadioButtonClicked(1, otherReasonEditText, functionalRadioButton,
					duplicateRadioButton, otherRadioButton, initListener, isQuestion);
		}
	}

	/**
	 * 0 shows the reasons, 1 the thanks once the reason was recorded.
	 */
	public void setExpertRatingDownReason(int state) {
		if (state == 0) {
			setFlagLayoutVisibility(0);
		} else {
			setFlagLayoutVisibility(1);
			resultTextView.setText("Thank you for your feedback!");
		}
	}
}
