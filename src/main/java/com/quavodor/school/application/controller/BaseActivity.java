package com.quavodor.school.application.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.Locale;

/**
 * Base of the app's screens: navigation, toasts, snack bars, the loader and payment dialogs,
 * runtime permissions, common error handling and page-view tracking.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseController {

    /**
     * 0 is the app theme with the dark primary status bar; 1 is the light theme of the sign-in
     * and onboarding screens. Subclasses set it before calling super.onCreate.
     */
    protected int selectedTheme = 0;

    private Dialog progressDialog;
    private Dialog paymentDialog;
    private PermissionListener permissionListener;

    /**
     * Told the result of requestPermission, by request code.
     */
    public interface PermissionListener {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionDeniedAndToldToNeverAsk(int requestCode);
    }

    /**
     * Implemented by screens that let the user close the loader with back.
     */
    public interface onProgressDialogDismissListener {
        void progressDialogDismissed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (selectedTheme == 1) {
            setColorForStatusBar(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            setStatusBarColor();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendInternalPageView();
    }

    @Override
    protected void onDestroy() {
        dismiss(progressDialog);
        dismiss(paymentDialog);
        super.onDestroy();
    }

    /**
     * Sends this screen's page view to the internal tracking; called each time the screen resumes.
     */
    public abstract void sendInternalPageView();

    public void sendInternalTracking(TrackingData trackingData) {
        InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
    }

    public void sendScreenView(String screenName) {
        Tracker tracker = QuavodorApplication.getInstance().getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendGAEvents(String category, String action, String label) {
        AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(category, action, label), this);
    }

    public void sendWEScreenView(String screenName) {
        WebEngage.get().analytics().screenNavigated(screenName);
    }

    /**
     * Screens that set their layout and look up their views in one place override this and call
     * it from onCreate.
     */
    public void initUi() {
    }

    /** Screens opened with extras override this to read them. */
    public void getBundleData() {
    }

    /**
     * Screens with their own toolbar override this to set it up; the default sets up the common
     * toolbar (tlbSearch) with a back arrow when the layout has one.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tlbSearch);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Sets up the common toolbar of the given screen: back arrow, title, which of the spinner and
     * the action text/icon show, the shadow under it, and the listener of the action views.
     */
    public void setToolbarViews(AppCompatActivity activity, boolean showHomeAsUp, boolean showSpinner, boolean showActionText,
                                String title, boolean showActionIcon, boolean showShadow, View.OnClickListener actionClickListener) {
        Toolbar toolbar = activity.findViewById(R.id.tlbSearch);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
                actionBar.setDisplayShowTitleEnabled(!TextUtils.isEmpty(title));
                actionBar.setTitle(title);
            }
        }
        setVisible(activity.findViewById(R.id.ics_spinner), showSpinner, null);
        setVisible(activity.findViewById(R.id.toolbarActionTv), showActionText, actionClickListener);
        setVisible(activity.findViewById(R.id.toolbarActionIv), showActionIcon, actionClickListener);
        setVisible(activity.findViewById(R.id.shadowViewTopId), showShadow, null);
        setToolbarColor();
    }

    private void setVisible(View view, boolean visible, View.OnClickListener listener) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Opens the screen's search box (searchView) ready for typing, with white text over the
     * toolbar.
     */
    public void setSerachViewToolBar(AppCompatActivity activity) {
        SearchView searchView = activity.findViewById(R.id.searchView);
        if (searchView == null) {
            return;
        }
        searchView.setIconifiedByDefault(false);
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText textView = searchView.findViewById(id);
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
            textView.setHintTextColor(Color.LTGRAY);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Colours the toolbar (tlbSearch) and the status bar for the current mode: the offline theme
     * colour in offline switch mode, the primary colour otherwise.
     */
    public void setToolbarColor() {
        View toolbar = findViewById(R.id.tlbSearch);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this,
                    SharedPrefUtils.getSwitchMode() ? R.color.offline_color_theme : R.color.color_primary));
        }
        setStatusBarColor();
    }

    public void setStatusBarColor() {
        setColorForStatusBar(ContextCompat.getColor(this,
                SharedPrefUtils.getSwitchMode() ? R.color.offline_color_theme : R.color.color_primary_dark));
    }

    @Override
    public void switchUserMode() {
        if (SharedPrefUtils.getSwitchMode()) {
            switchToOfflineMode();
        } else {
            switchToOnlineMode();
        }
    }

    /**
     * Screens with offline-only views override these; by default only the bars are recoloured.
     */
    @Override
    public void switchToOfflineMode() {
        setToolbarColor();
    }

    @Override
    public void switchToOnlineMode() {
        setToolbarColor();
    }

    /**
     * Hides the status bar and the action bar, for full-screen editors and players.
     */
    public void setFullScreenMode() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * True when the device's SIM, network or locale country is India.
     */
    public boolean isUserCountryIndia() {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "in".equalsIgnoreCase(country);
    }

    public void openActivity(Class<?> activityClass) {
        openActivity(activityClass, null);
    }

    public void openActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens the screen as the only one in a new task, so back leaves the app.
     */
    public void openActivityClearTask(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> activityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showPopupMessage(String message, String title, String buttonText) {
        showPopupMessage(message, title, buttonText, null);
    }

    /**
     * A message box with one button; the listener (if any) runs when it is tapped.
     */
    public void showPopupMessage(String message, String title, String buttonText, DialogInterface.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    public Snackbar showSnackBarLong(View parent, String message) {
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    /**
     * Shows the loader over the given screen (this one when null). It can be closed with back only
     * when that screen implements onProgressDialogDismissListener, which is then told.
     */
    public void showProgressDialog(Context context) {
        final Context owner = context != null ? context : this;
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(owner, R.style.CustomDialogTheme);
        progressDialog.setContentView(R.layout.dialog_loader);
        progressDialog.setCancelable(owner instanceof onProgressDialogDismissListener);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((onProgressDialogDismissListener) owner).progressDialogDismissed();
            }
        });
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        dismiss(progressDialog);
        progressDialog = null;
    }

    public void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * type 0: the payment is being processed; 1: it succeeded; 2: it failed. Stays until
     * hidePaymentDialog.
     */
    public void showPaymentDialog(int type) {
        dismiss(paymentDialog);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.BLACK);
        switch (type) {
            case 1:
                message.setText("Payment successful");
                break;
            case 2:
                message.setText("Payment failed");
                break;
            default:
                layout.addView(new ProgressBar(this));
                message.setText("Processing your payment, please wait...");
                break;
        }
        layout.addView(message);
        paymentDialog = new Dialog(this, R.style.CustomDialogTheme);
        paymentDialog.setContentView(layout);
        paymentDialog.setCancelable(false);
        if (!isFinishing()) {
            paymentDialog.show();
        }
    }

    public void hidePaymentDialog() {
        dismiss(paymentDialog);
        paymentDialog = null;
    }

    private void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null response gets a generic message. Session codes (expired, logged in elsewhere, bad
     * credentials) show their message if any, sign the user out and restart at the splash screen;
     * any other error shows its message.
     */
    public void handleCommonErrors(AppData data) {
        if (data == null) {
            showShortToast("Something went wrong! Please try again later");
            return;
        }
        switch (data.getErrorCode()) {
            case 3:
            case 1475:
            case 1527:
            case 10002:
            case 140011:
                if (!TextUtils.isEmpty(data.getErrorMessage())) {
                    showLongToast(data.getErrorMessage());
                }
                QuavodorApplication.getInstance().deleteUser();
                Intent logoutIntent = new Intent("com.meritnaton.ACTION_LOGOUT");
                logoutIntent.setPackage(getPackageName());
                sendBroadcast(logoutIntent);
                openActivityClearTask(SplashActivity.class, null);
                finish();
                break;
            default:
                if (!TextUtils.isEmpty(data.getErrorMessage())) {
                    showShortToast(data.getErrorMessage());
                } else {
                    showShortToast("Something went wrong! Please try again later");
                }
                break;
        }
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission; the caller (this screen or one of its fragments) is told the
     * outcome. When the user has already refused once, the rationale (if given) is shown first.
     */
    public void requestPermission(final PermissionListener listener, final String permission, final int requestCode, String rationale) {
        permissionListener = listener;
        if (!TextUtils.isEmpty(rationale) && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.permissionDenied(requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionListener listener = permissionListener;
        if (listener == null || permissions.length == 0) {
            return;
        }
        permissionListener = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.permissionGranted(requestCode);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            listener.permissionDenied(requestCode);
        } else {
            listener.permissionDeniedAndToldToNeverAsk(requestCode);
        }
    }

    public void setColorForStatusBar(int color) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    /**
     * Dims the status bar icons while this screen shows.
     */
    public void makeStatusBarDim() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Rows fade in and slide up one after another the next time the list lays out.
     */
    public void animateRecyclerView(RecyclerView recyclerView) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.2f, TranslateAnimation.RELATIVE_TO_SELF, 0f));
        set.setDuration(300);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.15f);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * True on 10-inch tablets (smallest width of 720dp or more).
     */
    public boolean checkIsTablet10Inch() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }
}
