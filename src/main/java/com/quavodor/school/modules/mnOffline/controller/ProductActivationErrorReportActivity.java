/*
 * Reads the offline error saved under one key and shows a text chosen by its code, along with the
 * code, time and message. The user can either report it through UserManager or close the screen. A
 * successful report and closing both clear the saved error before finishing, while a failed report
 * keeps it so it can be sent again.
 */
package com.quavodor.school.modules.mnOffline.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.mnOffline.model.data.OfflineError;
import com.quavodor.school.modules.user.model.manager.UserManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * Shows the stored offline content error ("OfflineError") and lets the user report it to support.
 * The error is cleared once reported or closed.
 */
public class ProductActivationErrorReportActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * The same key is used to read the error in onCreate and to clear it.
     */
    private static final String OFFLINE_ERROR_KEY = "OfflineError";

    private OfflineError error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_activation_error_report);
        try {
            // A read failure is only logged, which leaves error null.
            error = (OfflineError) new UserManager().getDeSerializedBeanObject(getApplicationContext(), OFFLINE_ERROR_KEY);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no saved error there is nothing to show, so the screen closes at once; the return
        // keeps the view setup below from touching a null error.
        if (error == null) {
            finish();
            return;
        }
        TextView tvErrorMessage = findViewById(R.id.tvErrorMessage);
        TextView tvErrorDetail = findViewById(R.id.tvErrorDetail);
        tvErrorMessage.setText(describe(error.getCode()));
        // The time is read as epoch millis and formatted in the device's locale and zone.
        tvErrorDetail.setText("Error " + error.getCode() + " on "
                + DateFormat.getDateTimeInstance().format(new Date(error.getTime())) + "\n" + error.getMessage());
        findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(ProductActivationErrorReportActivity.this);
                // The report text is the code, a colon and the message, for example "501: "
                // followed by the stored message. The dialog is hidden again in each callback.
                new UserManager(new AuthParser(), ProductActivationErrorReportActivity.this)
                        .postErrorDetail("OFFLINE_ERROR_REPORT", error.getCode() + ": " + error.getMessage());
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing clears the error without reporting it.
                clearError();
                finish();
            }
        });
        sendScreenView("Offline Error Report Screen");
    }

    /**
     * Codes 500 to 503 and 505 have their own text; any other code gets the general one.
     */
    private static String describe(int code) {
        switch (code) {
            case 500:
                return "The product key of your offline content is missing.";
            case 501:
                return "The offline content on this device belongs to another account.";
            case 502:
                return "The product key of your offline content could not be read.";
            case 503:
                return "The version of your offline content could not be read.";
            case 505:
                return "Some classes of your offline content could not be activated.";
            default:
                return "Your offline content could not be opened.";
        }
    }

    private void clearError() {
        // Cleans the entry under the same key that onCreate reads.
        new UserManager().cleanSerializedFile(QuavodorApplication.getInstance().getApplicationContext(), OFFLINE_ERROR_KEY);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        // Only a successful report clears the error. On failure it stays stored and the screen
        // stays open for another try.
        if (appData != null && appData.isSucceeded()) {
            clearError();
            showLongToast("Thank you. Our support team will contact you.");
            finish();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        // Server and parsing errors keep the error stored and the screen open.
        hideProgressDialog();
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressDialog();
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("offline_error_report"));
    }
}
