/*
 * Saves small settings as key-value pairs in several private SharedPreferences files, and caches
 * larger model objects as Java-serialized files in app-private directories. Every accessor opens
 * its file by name, either through prefs() or through a Context it is given, so both routes read
 * and write the same data. Writes use apply(), which updates the in-memory values at once and
 * saves to disk in the background. String lists are stored as JSON array text and one object as
 * Gson JSON. removeSharedPref clears the user, theme colour and subscription alert files.
 */
package com.quavodor.school.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.content.model.data.BoardPaperSolution;
import com.quavodor.school.modules.content.model.data.ChapterNcertSolution;
import com.quavodor.school.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.school.modules.content.model.data.ChapterStudyMaterial;
import com.quavodor.school.modules.content.model.data.PuzzleItemData;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.onlinetution.model.data.LiveClassControl;
import com.quavodor.school.modules.user.model.data.Feed;
import com.quavodor.school.modules.user.model.data.Theme;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Values kept in SharedPreferences, in three files: the device's (onboarding, installation,
 * hints; kept on logout), the signed-in user's (course, purchase and mode flags; cleared by
 * removeSharedPref) and the app state (page type, content cache order, server time). Larger
 * objects are kept as serialized files in the app's private directories.
 */
public class SharedPrefUtils {

    /**
     * Tag for the log messages written when version info or a serialized file cannot be read or
     * written.
     */
    private static final String TAG = SharedPrefUtils.class.getSimpleName();

    /**
     * Files are opened only by these names, so renaming one leaves every value saved under the old
     * name unread.
     */
    private static final String PREF_DEVICE = "com.quavodor.school..quavodor-device";
    private static final String PREF_USER = "com.quavodor.school..quavodor-user";
    private static final String PREF_APP_STATE = "com.quavodor.school..quavodor-app-state";
    /**
     * These are kept in separate files so that removeSharedPref can clear the first two whole; the
     * install referrer file is not cleared there.
     */
    private static final String PREF_THEME_COLOR = "user_profile_theme_color";
    private static final String PREF_SUBSCRIPTION_ALERT = "subscription_alert";
    private static final String PREF_INSTALL_REFERRER = "install_referrer";

    // device
    private static final String KEY_ONBOARDED = "onboarded";
    private static final String KEY_BOARD_GRADE_FETCHED = "board_grade_data_fetched";
    private static final String KEY_INSTALLATION_TIME = "installation_time";
    private static final String KEY_UPDATED_LESSON = "updated_lesson";
    private static final String KEY_APP_UPDATED = "app_updated";
    private static final String KEY_APP_VERSION_NAME = "app_version_name";
    private static final String KEY_APP_VERSION_CODE = "app_version_code";
    private static final String KEY_NAV_DRAWER_HINT = "navigation_drawer_hint_shown";
    private static final String KEY_TG_SHOWN = "test_generator_hint_shown";
    private static final String KEY_PUZZLE_LIB_VERSION = "puzzle_lib_version";
    private static final String KEY_FREEMIUM_ONBOARDING = "show_freemium_onboarding";
    /**
     * Used with the install referrer file, not the device file.
     */
    private static final String KEY_REFERRER = "referrer";
    // user
    private static final String KEY_PC_USER_ID = "mnUserId";
    /**
     * The selected and default course ids are kept under separate keys, so getSelectedCourseId can
     * fall back to the default while no choice is stored.
     */
    private static final String KEY_SELECTED_COURSE_ID = "selected_course_id";
    private static final String KEY_DEFAULT_COURSE_ID = "default_course_id";
    private static final String KEY_COURSE_PAID = "course_purchase_status";
    private static final String KEY_CHAPTER_UNLOCK_COUNT = "chapter_unlock_count";
    private static final String KEY_PRODUCT_ACTIVATED = "product_activated";
    private static final String KEY_SIMULTANEOUS = "simultaneous_activated";
    private static final String KEY_SWITCH_MODE = "offline_switch_mode";
    private static final String KEY_OPEN_QUESTION_TAB = "open_question_tab";
    private static final String KEY_OTP_SENT_ONCE = "otp_sent_once";
    private static final String KEY_PROFILE_THEME_SELECTED = "profile_theme_selected";
    /**
     * Holds the LiveClassControl as Gson JSON text.
     */
    private static final String KEY_LIVE_CLASS_CONTROL = "live_class_control";
    /**
     * The last token saved by updateFCMAccessToken, which isFCMTokenValid compares against.
     */
    private static final String KEY_FCM_TOKEN = "fcm_access_token";
    // app state
    private static final String KEY_PC_MN_CONTENT_TYPE = "mnPageType";
    private static final String KEY_CURRENT_TIME = "server_current_time";
    private static final String KEY_FEED_DASHBOARD = "feed_board_dashboard";
    /**
     * Each cache-order key holds a JSON array string, read and written through getList and
     * putList.
     */
    private static final String KEY_NCERT_CACHE = "ncert_cache_order";
    private static final String KEY_REV_NOTE_CACHE = "rev_note_cache_order";
    private static final String KEY_STUDY_MATERIAL_CACHE = "study_material_cache_order";
    // theme colour
    private static final String KEY_THEME_COLOR = "user_profile_theme_color_key";

    /**
     * Goes through the application singleton, so callers need no Context; getSharedPreferences
     * gives the same in-process instance for a given name, so this and the Context-taking methods
     * see the same values.
     */
    private static SharedPreferences prefs(String name) {
        return QuavodorApplication.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences device() {
        return prefs(PREF_DEVICE);
    }

    private static SharedPreferences user() {
        return prefs(PREF_USER);
    }

    private static SharedPreferences appState() {
        return prefs(PREF_APP_STATE);
    }

    /* ---------------- onboarding and installation ---------------- */

    public static boolean isUserOnBoarded() {
        return device().getBoolean(KEY_ONBOARDED, false);
    }

    public static void setOnBoardingStatus(boolean onBoarded) {
        // apply() changes the in-memory value at once, so an isUserOnBoarded call right after sees
        // it, and writes it to disk in the background.
        device().edit().putBoolean(KEY_ONBOARDED, onBoarded).apply();
    }

    public static boolean isBoardGradeDataFetched() {
        return device().getBoolean(KEY_BOARD_GRADE_FETCHED, false);
    }

    public static void putBoardGradeDataFetched() {
        // Only ever set to true here, and removeSharedPref does not touch the device file, so once
        // set it stays set.
        device().edit().putBoolean(KEY_BOARD_GRADE_FETCHED, true).apply();
    }

    /** 0 until the first launch of the dashboard stores it. */
    public static long getInstallationtime() {
        return device().getLong(KEY_INSTALLATION_TIME, 0);
    }

    public static void putInstallationtime(long time) {
        device().edit().putLong(KEY_INSTALLATION_TIME, time).apply();
    }

    /** Whether the lesson reminder alarm has been set since the installation time was stored. */
    public static boolean getIsUpdatedLession() {
        return device().getBoolean(KEY_UPDATED_LESSON, false);
    }

    public static void putIsUpdatedLession(boolean updated) {
        device().edit().putBoolean(KEY_UPDATED_LESSON, updated).apply();
    }

    public static boolean isAppVersionUpdated() {
        return device().getBoolean(KEY_APP_UPDATED, false);
    }

    public static void putAppupdated(boolean updated) {
        device().edit().putBoolean(KEY_APP_UPDATED, updated).apply();
    }

    /** Stores the installed app's version name and code. */
    public static void putAppVersionData() {
        // The application context lets this run without a Context argument.
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        try {
            // Flag 0 asks for no extra package details; only versionName and versionCode are read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            device().edit().putString(KEY_APP_VERSION_NAME, info.versionName)
                    .putInt(KEY_APP_VERSION_CODE, info.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            // On failure nothing is written, so any version values saved earlier remain.
            MLog.e(TAG, "no package info: " + e.getMessage());
        }
    }

    public static boolean isHintForNavigationDrawerShown() {
        return device().getBoolean(KEY_NAV_DRAWER_HINT, false);
    }

    public static void setHintForNavigationDrawerShown(boolean shown) {
        device().edit().putBoolean(KEY_NAV_DRAWER_HINT, shown).apply();
    }

    public static boolean getIsTgShown(Context context) {
        // The same device file that device() opens, reached through the given Context.
        return context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE).getBoolean(KEY_TG_SHOWN, false);
    }

    public static void putIsTgShown(Context context, boolean shown) {
        context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE).edit().putBoolean(KEY_TG_SHOWN, shown).apply();
    }

    /** True when the stored puzzle library version differs from the item's. */
    public static boolean isPuzzleLibNotUpToDate(PuzzleItemData puzzleItemData) {
        // Example: with nothing stored (null) and item version "2" this gives true; with "2"
        // stored and item "2" it gives false; TextUtils.equals also counts null and null as equal,
        // giving false.
        String stored = device().getString(KEY_PUZZLE_LIB_VERSION, null);
        return !TextUtils.equals(stored, puzzleItemData.getLibraryVersion());
    }

    public static void putPuzzleLibVersion(PuzzleItemData puzzleItemData) {
        // After this, isPuzzleLibNotUpToDate returns false for any item with the same library
        // version.
        device().edit().putString(KEY_PUZZLE_LIB_VERSION, puzzleItemData.getLibraryVersion()).apply();
    }

    public static boolean shouldShowFreemiumOnBoarding() {
        // The default is true, so a fresh install shows the freemium onboarding until false is
        // stored under this key.
        return device().getBoolean(KEY_FREEMIUM_ONBOARDING, true);
    }

    /** The install referrer; deleteUser clears its file. */
    public static String getReferrerString(Context context) {
        // Returns the empty string, not null, when no referrer is stored.
        return context.getSharedPreferences(PREF_INSTALL_REFERRER, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
    }

    public static void setReferrerString(Context context, String referrer) {
        context.getSharedPreferences(PREF_INSTALL_REFERRER, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
    }

    /* ---------------- user ---------------- */

    /**
     * Returns -1 when no user id has been stored.
     */
    public static int getLoggedInUser() {
        return user().getInt(KEY_PC_USER_ID, -1);
    }

    /** The course chosen by the user, or the default course when none was chosen. */
    public static String getSelectedCourseId() {
        // The default is read on every call, even when a selected id exists; with neither one
        // stored the result is the empty string.
        return user().getString(KEY_SELECTED_COURSE_ID, getDefaultCourseId());
    }

    public static void setSelectedCourseId(String courseId) {
        user().edit().putString(KEY_SELECTED_COURSE_ID, courseId).apply();
    }

    public static String getDefaultCourseId() {
        return user().getString(KEY_DEFAULT_COURSE_ID, "");
    }

    public static void setDefaultCourseId(String courseId) {
        user().edit().putString(KEY_DEFAULT_COURSE_ID, courseId).apply();
    }

    /** 1 when the user paid for the course's live classes, else 0. */
    public static int getIsCourseisPaid() {
        return user().getInt(KEY_COURSE_PAID, 0);
    }

    public static void putCoursePurchaseStatus(int isPaid) {
        user().edit().putInt(KEY_COURSE_PAID, isPaid).apply();
    }

    public static int getChapterUnlockCount() {
        // Returns 0 when no count is stored, for example after removeSharedPref has cleared the
        // user file.
        return user().getInt(KEY_CHAPTER_UNLOCK_COUNT, 0);
    }

    public static void setChapterUnlockCount(int count) {
        user().edit().putInt(KEY_CHAPTER_UNLOCK_COUNT, count).apply();
    }

    public static boolean isProductActivated() {
        return user().getBoolean(KEY_PRODUCT_ACTIVATED, false);
    }

    public static void setProductActivated(boolean activated) {
        user().edit().putBoolean(KEY_PRODUCT_ACTIVATED, activated).apply();
    }

    public static boolean getIsSimultaenous() {
        return user().getBoolean(KEY_SIMULTANEOUS, false);
    }

    public static void setSimultaenousActivated(boolean simultaneous) {
        user().edit().putBoolean(KEY_SIMULTANEOUS, simultaneous).apply();
    }

    /** True while an offline user has switched to offline mode. */
    public static boolean getSwitchMode() {
        return user().getBoolean(KEY_SWITCH_MODE, false);
    }

    public static void setSwitchMode(boolean offline) {
        user().edit().putBoolean(KEY_SWITCH_MODE, offline).apply();
    }

    public static boolean getOpenQuestionTabstatus() {
        return user().getBoolean(KEY_OPEN_QUESTION_TAB, false);
    }

    public static void putOpenQuestionTabstatus(boolean open) {
        user().edit().putBoolean(KEY_OPEN_QUESTION_TAB, open).apply();
    }

    public static void otpSentOnce(boolean sent) {
        // Kept in the user file, so removeSharedPref resets it to false.
        user().edit().putBoolean(KEY_OTP_SENT_ONCE, sent).apply();
    }

    public static boolean isOtpSentOnce() {
        return user().getBoolean(KEY_OTP_SENT_ONCE, false);
    }

    public static void putIsProfileThemeSelected(Context context, boolean selected) {
        // Written to the user file, so removeSharedPref clears the selection along with the other
        // user values.
        context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit().putBoolean(KEY_PROFILE_THEME_SELECTED, selected).apply();
    }

    /** Null until the live class settings have been fetched. */
    public static LiveClassControl getLiveClassControl() {
        String json = user().getString(KEY_LIVE_CLASS_CONTROL, null);
        // Each call builds a new Gson and a new object, so changes to the returned instance are
        // not saved until putLiveClassControl is called.
        return json == null ? null : new Gson().fromJson(json, LiveClassControl.class);
    }

    public static void putLiveClassControl(LiveClassControl liveClassControl) {
        // A null argument becomes the JSON text null, which getLiveClassControl reads back as
        // null.
        user().edit().putString(KEY_LIVE_CLASS_CONTROL, new Gson().toJson(liveClassControl)).apply();
    }

    /** True when the token is new, i.e. not yet sent to the server. */
    public static boolean isFCMTokenValid(String token) {
        // Example: with "abc" stored, token "abc" gives false, "xyz" gives true, and null or ""
        // gives false. The check does not save the token, so it keeps returning true until
        // updateFCMAccessToken stores it.
        return !TextUtils.isEmpty(token) && !token.equals(user().getString(KEY_FCM_TOKEN, null));
    }

    public static void updateFCMAccessToken(String token) {
        user().edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public static String getUserProfileThemeColor(Context context) {
        // This file is cleared by removeSharedPref, after which the primary-colour default below
        // applies again.
        SharedPreferences prefs = context.getSharedPreferences(PREF_THEME_COLOR, Context.MODE_PRIVATE);
        // The default is the primary colour as ARGB hex, e.g. 0xFF1E88E5 gives "#ff1e88e5".
        return prefs.getString(KEY_THEME_COLOR,
                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_primary)));
    }

    public static void putUserProfileThemeColor(Context context, String color) {
        context.getSharedPreferences(PREF_THEME_COLOR, Context.MODE_PRIVATE).edit().putString(KEY_THEME_COLOR, color).apply();
    }

    public static void setShowSubscriptionAlert(boolean showAlert) {
        // The key is a literal written in both accessors, so the two must change together.
        prefs(PREF_SUBSCRIPTION_ALERT).edit().putBoolean("show_subscription_alert", showAlert).apply();
    }

    public static boolean isShowSubscriptionAlert() {
        // Returns false when nothing is stored.
        return prefs(PREF_SUBSCRIPTION_ALERT).getBoolean("show_subscription_alert", false);
    }

    /** Clears the signed-in user's values; device values and the app state stay. */
    public static void removeSharedPref() {
        // clear() removes every key in each file, the FCM token included, so isFCMTokenValid
        // treats the next token as new.
        user().edit().clear().apply();
        prefs(PREF_THEME_COLOR).edit().clear().apply();
        prefs(PREF_SUBSCRIPTION_ALERT).edit().clear().apply();
    }

    /* ---------------- app state ---------------- */

    public static CommonConstants.CURRENT_PAGE_CATEGORY getCurrentPageType() {
        // Falls back to the study-material code when no page type has been saved.
        return CommonConstants.CURRENT_PAGE_CATEGORY.getValue(appState().getInt(KEY_PC_MN_CONTENT_TYPE,
                CommonConstants.CONTENT_TYPE.STUDY_MATERIAL.getCode()));
    }

    public static void putCurrentPageType(CommonConstants.CURRENT_PAGE_CATEGORY pageCategory) {
        // Shares its key with putCurrentContentType, so whichever of the two ran last decides the
        // code that getCurrentPageType maps.
        appState().edit().putInt(KEY_PC_MN_CONTENT_TYPE, pageCategory.getCode()).apply();
    }

    /** Stored under the page type, whose codes it shares. */
    public static void putCurrentContentType(CommonConstants.CONTENT_TYPE contentType) {
        appState().edit().putInt(KEY_PC_MN_CONTENT_TYPE, contentType.getCode()).apply();
    }

    /** The last server time received, or the device time before any. */
    public static long getCurrentTime() {
        // The fallback is worked out on each call, so before any server time is saved the result
        // follows the device clock rather than a fixed value.
        return appState().getLong(KEY_CURRENT_TIME, System.currentTimeMillis());
    }

    public static void putCurrentTime(long time) {
        appState().edit().putLong(KEY_CURRENT_TIME, time).apply();
    }

    public static boolean isFeedBoardDashboard() {
        // Returns false until a choice is stored.
        return appState().getBoolean(KEY_FEED_DASHBOARD, false);
    }

    public static void putFeedDashboardChoice(boolean feedDashboard) {
        appState().edit().putBoolean(KEY_FEED_DASHBOARD, feedDashboard).apply();
    }

    public static List<String> getNcertCacheOrder() {
        // Returns a new list on each call; changes to it are not stored until the matching put
        // method saves them.
        return getList(KEY_NCERT_CACHE);
    }

    public static void putNcertCacheOrder(List<String> order) {
        putList(KEY_NCERT_CACHE, order);
    }

    public static List<String> getRevNoteCacheOrder() {
        return getList(KEY_REV_NOTE_CACHE);
    }

    public static void putRevNoteCacheOrder(List<String> order) {
        putList(KEY_REV_NOTE_CACHE, order);
    }

    public static List<String> getStudyMaterialCacheOrder() {
        return getList(KEY_STUDY_MATERIAL_CACHE);
    }

    public static void putStudyMaterialCacheOrder(List<String> order) {
        putList(KEY_STUDY_MATERIAL_CACHE, order);
    }

    /** A new modifiable list, empty when nothing is stored. */
    private static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String json = appState().getString(key, null);
        // With no key stored yet the result is an empty list, never null.
        if (json == null)
            return list;
        try {
            // Example: the stored text ["a","b"] gives a list holding a, then b.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            // A malformed string also drops any items already added, so the caller gets an empty
            // list rather than a partial one.
            list.clear();
        }
        return list;
    }

    private static void putList(String key, List<String> list) {
        // Replaces the whole stored array with the list's items, in their current order.
        appState().edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /* ---------------- serialized objects ---------------- */

    /**
     * Keeps only the latest content object: earlier files are deleted before it is written.
     */
    public static void writeObject(QuavodorContent model, Context context) {
        writeSerialized(contentFile(context), model);
    }

    public static QuavodorContent getChapterRevisionNote(Context context) {
        // All four content getters read the same file and check its runtime type, so after a
        // ChapterStudyMaterial is written, getChapterRevisionNote returns null.
        Object object = readSerialized(contentFile(context));
        // The return type is QuavodorContent, but the result is only ever a ChapterRevisionNote or
        // null.
        return object instanceof ChapterRevisionNote ? (ChapterRevisionNote) object : null;
    }

    public static ChapterStudyMaterial getChapterStudyMaterial(Context context) {
        Object object = readSerialized(contentFile(context));
        return object instanceof ChapterStudyMaterial ? (ChapterStudyMaterial) object : null;
    }

    public static ChapterNcertSolution getChapterncertsolution(Context context) {
        Object object = readSerialized(contentFile(context));
        return object instanceof ChapterNcertSolution ? (ChapterNcertSolution) object : null;
    }

    public static BoardPaperSolution getBoardPaperSolution(Context context) {
        Object object = readSerialized(contentFile(context));
        return object instanceof BoardPaperSolution ? (BoardPaperSolution) object : null;
    }

    public static void writeActivityObject(Feed feed, Context context) {
        // Each named object has its own directory, so writing this file does not delete another
        // object's file.
        writeSerialized(objectFile(context, "useractivity"), feed);
    }

    public static Feed getUserActivityObject(Context context) {
        Object object = readSerialized(objectFile(context, "useractivity"));
        return object instanceof Feed ? (Feed) object : null;
    }

    public static void writeProfileColorList(HashMap<Integer, Theme> themes, Context context) {
        writeSerialized(objectFile(context, "profilecolors"), themes);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<Integer, Theme> getProfileColorListCachedObject(Context context) {
        Object object = readSerialized(objectFile(context, "profilecolors"));
        // The instanceof check covers only the HashMap; its keys and values are not checked here.
        return object instanceof HashMap ? (HashMap<Integer, Theme>) object : null;
    }

    private static File contentFile(Context context) {
        // getDir creates the app-private directory when needed; every content type uses the same
        // textbooksolution subdirectory and file name.
        File directory = context.getDir("textdir", Context.MODE_PRIVATE);
        return new File(new File(directory, "textbooksolution"), "Myfile");
    }

    private static File objectFile(Context context, String name) {
        // Example: the name "useractivity" gives useractivity/Myfile inside the app's objectdir
        // directory.
        return new File(new File(context.getDir("objectdir", Context.MODE_PRIVATE), name), "Myfile");
    }

    private static void writeSerialized(File file, Object object) {
        File dir = file.getParentFile();
        // Deletes every file in the target's directory, the old copy included, before writing, so
        // each directory holds at most the newest object.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children)
                new File(dir, child).delete();
        }
        // Creates the directory on the first write; if it already exists, nothing changes.
        dir.mkdirs();
        // Errors, including an object graph that is not Serializable, are logged and not rethrown,
        // so callers cannot tell whether the write succeeded.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            MLog.e(TAG, "could not write " + file + ": " + e.getMessage());
        }
    }

    private static Object readSerialized(File file) {
        // A missing file means nothing is cached; null is returned without logging.
        if (!file.exists())
            return null;
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // Any error, such as a truncated file or a class whose saved form no longer matches,
            // is logged and gives null.
            return in.readObject();
        } catch (Exception e) {
            MLog.e(TAG, "could not read " + file + ": " + e.getMessage());
            return null;
        }
    }
}
