package com.quavodor.school.application.upgrade.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.pm.PackageInfoCompat;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.controller.BaseActivity;

/**
 * Base of the launcher screen. On the first launch after the app is installed or upgraded, the
 * cached server responses of the older version are dropped so that the new version's parsers
 * read fresh replies; the installed version is then recorded.
 */
public abstract class BaseLauncherActivity extends BaseActivity {

    private static final String PREF_NAME = "app_upgrade";
    private static final String KEY_VERSION_CODE = "version_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleAppUpgrade();
    }

    private void handleAppUpgrade() {
        long currentVersion = getInstalledVersionCode();
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences.getLong(KEY_VERSION_CODE, -1) != currentVersion) {
            QuavodorApplication.getInstance().getRequestQueue().getCache().clear();
            preferences.edit().putLong(KEY_VERSION_CODE, currentVersion).apply();
        }
    }

    private long getInstalledVersionCode() {
        try {
            return PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
