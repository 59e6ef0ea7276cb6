package com.quavodor.school.application.validator;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

/**
 * Builds the form validator the screens use to check their fields. The rules are built once at
 * application start (buildAppFormValidatorRulesFromNetwork) and shared by every validator.
 */
public class FormValidatorBuilder {

    private static Pattern blankPattern;

    private final Activity activity;

    private FormValidatorBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the shared rules; a validator built before this call builds them itself.
     */
    public static synchronized void buildAppFormValidatorRulesFromNetwork(Context context) {
        if (blankPattern == null) {
            blankPattern = Pattern.compile("^\\s*$");
        }
    }

    public static FormValidatorBuilder buildAppFormValidator(Activity activity) {
        buildAppFormValidatorRulesFromNetwork(activity);
        return new FormValidatorBuilder(activity);
    }

    /**
     * True when the field holds more than white space. Otherwise the message is shown as a toast
     * and the field takes the focus.
     */
    public boolean isNotBlank(EditText editText, String message) {
        if (isBlank(editText)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * True when the field holds more than white space, clearing the layout's error. Otherwise the
     * message is shown as the layout's error and the field takes the focus.
     */
    public boolean isNotBlank(EditText editText, String message, TextInputLayout textInputLayout) {
        return isValid(editText, !isBlank(editText), message, textInputLayout);
    }

    /**
     * True when valid, clearing the layout's error. Otherwise the message is shown as the layout's
     * error and the field takes the focus.
     */
    public boolean isValid(EditText editText, boolean valid, String message, TextInputLayout textInputLayout) {
        if (!valid) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(message);
            editText.requestFocus();
            return false;
        }
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        return true;
    }

    private boolean isBlank(EditText editText) {
        return editText.getText() == null || blankPattern.matcher(editText.getText()).matches();
    }
}
