/*
 * Static helpers that read and write small pieces of app state in Android SharedPreferences, plus
 * one that serializes a content object into app-private storage. Most helpers get their context
 * from the application singleton, while getUserProfileThemeColor uses the caller's context. Each
 * helper opens its preference file by name on every call. A writer and a reader only meet when
 * they use the same file name and key.
 */
package com.quavodor.school.modules.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.QuavodorContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class SharedPrefUtils {
    
    private static final String TAG=null;
    
    public static int getLoggedInUser() {
        final String KEY_PC_USER_ID = "mnUserId";
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.school..quavodor-user", Context.MODE_PRIVATE);
        // Returns -1 when no user id has been stored.
        return prefs.getInt(KEY_PC_USER_ID, -1);
    }
    
    public static CommonConstants.CURRENT_PAGE_CATEGORY getCurrentPageType() {
        final String KEY_PC_MN_CONTENT_TYPE = "mnPageType";
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences("com.quavodor.school..quavodor-app-state", Context.MODE_PRIVATE);
        // With nothing stored, this falls back to the STUDY_MATERIAL content-type code and maps it
        // through CURRENT_PAGE_CATEGORY.getValue.
        return CommonConstants.CURRENT_PAGE_CATEGORY.getValue(prefs.getInt(KEY_PC_MN_CONTENT_TYPE, CommonConstants.CONTENT_TYPE.STUDY_MATERIAL.getCode()));
    }
    
    /**
     * Keeps at most one saved object: it empties the textbooksolution folder and then writes the
     * model to "Myfile". The model must be Serializable. Any write error is only printed, so the
     * caller is not told of a failure.
     */
    public static void writeObject(QuavodorContent model,Context context){
		File directory = context.getDir("textdir", Context.MODE_PRIVATE);
		File myDir = new File(directory,"textbooksolution");
		MLog.e("DEBUG123-"+TAG,"check file exists"+myDir.exists());
		if(myDir.exists() && myDir.isDirectory()) {
			String [] children = myDir.list();
			// Deletes only the files directly inside the folder, not the contents of any
			// subfolders.
			for (int i = 0; i < children.length; i++) {
			     new File(myDir, children[i]).delete();
			}
		}
		// mkdir does nothing when the folder already exists, so it only matters on the first run.
		myDir.mkdir();
		try {
			File file = new File(myDir, "Myfile");
			FileOutputStream os = new FileOutputStream(file);
			ObjectOutputStream  out = new ObjectOutputStream(os);
			out.writeObject(model);
			out.close();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
   }
    
    public static String getUserProfileThemeColor(Context context){
        final String KEY_PREF_NAME = "user_profile_theme_color";
        final String KEY_THEME_COLOR = "user_profile_theme_color_key";
        SharedPreferences prefs = context.getSharedPreferences(KEY_PREF_NAME,Context.MODE_PRIVATE);
        // The default is the primary colour as lowercase hex with alpha. For example, an opaque
        // 0xFF3F51B5 gives "#ff3f51b5". A colour whose alpha is 0 would give fewer than 8 digits,
        // because toHexString drops leading zeros.
        return prefs.getString(KEY_THEME_COLOR,
                "#" + Integer.toHexString(ContextCompat.getColor(context,R.color.color_primary)));
    }
    
    public static void setShowSubscriptionAlert(boolean showAlert) {
        final String KEY_PREF_NAME = "subscription_alert";
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(KEY_PREF_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_subscription_alert", showAlert);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public static boolean isShowSubscriptionAlert() {
        final String KEY_PREF_NAME = "subscription_alert";
        SharedPreferences prefs = QuavodorApplication.getInstance().getApplicationContext()
                .getSharedPreferences(KEY_PREF_NAME, 0);
        return false;
    }
}
