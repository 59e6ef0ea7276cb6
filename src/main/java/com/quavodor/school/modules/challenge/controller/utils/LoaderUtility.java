/*
 * Wraps a single non-cancelable loader dialog built once in the constructor for the given
 * activity. showLoader and hideLoader toggle that same dialog, skipping a show while it is visible
 * or a dismiss while it is hidden.
 */
package com.quavodor.school.modules.challenge.controller.utils;

import android.app.Activity;
import android.app.Dialog;

import com.quavodor.school.R;

public class LoaderUtility {

    private Dialog mProgressDialog;

    public LoaderUtility(Activity activity) {
        initProgressDialog(activity);
    }

    private void initProgressDialog(Activity activity) {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            mProgressDialog.setContentView(R.layout.dialog_loader);
            mProgressDialog.setCancelable(false);
        }
    }

    public void hideLoader() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Showing is skipped when the given activity is finishing, since a dialog cannot be shown for
     * a finishing window.
     */
    public void showLoader(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
