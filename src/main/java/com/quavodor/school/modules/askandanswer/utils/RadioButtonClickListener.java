package com.quavodor.school.modules.askandanswer.utils;

import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Told when the user submits a reason in the flag dialog (radioButtonClicked) or in the expert
 * rating-down dialog (expertRadioButtonClicked). editText holds the text of the "other" reason.
 */
public interface RadioButtonClickListener {

	void radioButtonClicked(int type, EditText editText, RadioButton functionalRadioButton,
			RadioButton duplicateRadioButton, RadioButton otherRadioButton,
			InitListener initListener, String isQuestion);

	void expertRadioButtonClicked(int type, EditText editText, RadioButton functionalRadioButton,
			RadioButton duplicateRadioButton, RadioButton otherRadioButton,
			InitListener initListener, String isQuestion);
}
