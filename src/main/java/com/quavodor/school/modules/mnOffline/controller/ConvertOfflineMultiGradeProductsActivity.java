/*
 * Shows the offline products that ProductManager reports as multi-grade, each with its grade and
 * dates, and lets the user convert them in one request or skip to the dashboard. Pressing convert
 * sends all product ids to AccountManager, with this activity as the listener. The reply, or
 * either error callback, hides the progress bar. On success the app navigates again from the
 * user's profile with the task cleared.
 */
package com.quavodor.school.modules.mnOffline.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.mnOffline.model.data.PurchaseDetailData;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * For a user with activated offline products of several grades that open one after another: asks
 * the server to make them all valid over the same period. Once every product ends on the same date
 * ProductManager marks them simultaneous and this screen is no longer shown.
 */
public class ConvertOfflineMultiGradeProductsActivity extends BaseActivity implements OnAPIResponseListener {

    private ProgressBar progressBar;
    /**
     * Never null after onCreate: it becomes an empty list when ProductManager returns null, so the
     * loops and size below still work.
     */
    private List<PurchaseDetailData> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_offline_multi_grade_products);
        progressBar = findViewById(R.id.progressBar);
        products = new ProductManager().getMultiGradeProducts();
        if (products == null) {
            products = new ArrayList<>();
        }
        AuthManager authManager = new AuthManager();
        StringBuilder list = new StringBuilder();
        for (PurchaseDetailData product : products) {
            String grade = authManager.getGradeName(product.getGradeId());
            // A grade id without a name shows as "Class <id>", and an empty start date reads as
            // not started, giving lines such as "Class 7: not started yet, ends <end date>". trim
            // drops the last newline.
            list.append(TextUtils.isEmpty(grade) ? "Class " + product.getGradeId() : grade)
                    .append(TextUtils.isEmpty(product.getStartDate()) ? ": not started yet" : ": started " + product.getStartDate())
                    .append(", ends ").append(product.getEndDate()).append('\n');
        }
        ((TextView) findViewById(R.id.tvProducts)).setText(list.toString().trim());
        ((TextView) findViewById(R.id.tvMessage)).setText("Your offline pack opens its " + products.size()
                + " classes one after another. Unlock them so that all classes can be studied now.");
        findViewById(R.id.btnConvert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convert();
            }
        });
        // Skipping leaves the products as they are and replaces the task with the dashboard.
        findViewById(R.id.btnNotNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDashboard();
            }
        });
        sendScreenView("Convert Offline Products Screen");
    }

    private void convert() {
        // The product ids are sent together as the text of one JSON array.
        JSONArray productIds = new JSONArray();
        for (PurchaseDetailData product : products) {
            productIds.put(product.getProductId());
        }
        // The bar is shown before the call and hidden in each of the three callbacks.
        showProgressBar(progressBar);
        new AccountManager(new UserApiParser(), this).convertOfflineProducts("CONVERT_OFFLINE_PRODUCTS", productIds.toString());
    }

    private void openDashboard() {
        // Clearing the task and then finishing keeps this screen off the back stack.
        openActivityClearTask(BottomTabParentActivity.class, null);
        finish();
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressBar(progressBar);
        // The toast picks its text from the stored simultaneous flag as it stands when the reply
        // arrives. Navigation then restarts from the user's profile with a cleared task.
        if (appData != null && appData.isSucceeded()) {
            showLongToast(SharedPrefUtils.getIsSimultaenous() ? "All your classes are unlocked." : "Your classes were updated.");
            new AppNavigationManager().setClearTask(true).navigate(this, QuavodorApplication.getInstance().getNewProfileData());
        } else {
            // A null reply also goes to the common error handler.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String errorMsg, String tag) {
        // These errors only hide the bar and show the message; the user stays on this screen and
        // can press convert again.
        hideProgressBar(progressBar);
        showLongToast(errorMsg);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressBar(progressBar);
        showLongToast(exception.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("convert_offline_products"));
    }
}
