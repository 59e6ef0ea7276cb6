/*
 * Static helpers used across screens, mostly without state. Three static fields are shared by
 * every caller: the selected bottom tab, the board list read from the asset, and the one progress
 * dialog that showProgress opens and closes. getModifiedGradeList reuses the board list once
 * getBoardList has filled it. The HTML helpers rewrite question and lesson markup for web views,
 * and getHashedHtml wraps content in a page whose scripts call back into the app. Navigation
 * helpers build intents for the tab host and the ask-and-answer screens, and the purchase helpers
 * show MessageDialogFragment with an optional button to the purchase page.
 */
package com.quavodor.school.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.HtmlparsingUtil;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.data.Grade;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.ana.controller.fragments.AnaDashboardFragment;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.utils.AnAUtils;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragmentNew;
import com.quavodor.school.modules.dashboard.controller.fragments.FragmentChallenge;
import com.quavodor.school.modules.dashboard.controller.fragments.SchoolTalkFragment;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.purchase.controller.AskToPurchaseChapterBottomSheetFrag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: user and board facts, HTML of questions and content, dialogs,
 * keyboard, bottom navigation and screen navigation.
 */
public class CommonUtils {

    /**
     * Opened by openPurchasePage and by the purchase button of MessageDialogFragment.
     */
    private static final String PURCHASE_PAGE_URL = "http://www.purchase-site.example/products/purchase?mncid=mobile_app_android";
    private static final String BOARD_GRADE_ASSET = "board_grade_data.json";
    /**
     * Action of the reminder broadcast that settingALarm schedules, limited there to this app's
     * package.
     */
    private static final String LESSON_REMINDER_ACTION = "com.quavodor.school.LESSON_REMINDER";

    /**
     * The last tab chosen in the bottom bar, shared by all screens and written on each handled
     * tap.
     */
    private static int bottomTabSelectedPos = 0;
    /**
     * Boards from the last getBoardList call, including an empty list after a failed read.
     * getModifiedGradeList reuses it instead of reading the asset again.
     */
    private static List<Board> assetBoardList;
    /**
     * The single dialog of showProgress; null when none is shown through it.
     */
    private static Dialog progressDialog;

    /* ---------------- user, board and grade ---------------- */

    public static String getUserId() {
        return AnAUtils.getUserId();
    }

    /** The signed-in user's board (curriculum) id, -1 without a profile. */
    public static int getAppBoardId() {
        return QuavodorApplication.getInstance().getLoggedInUserBoardId();
    }

    /**
     * The grade the app offers for a board: the grade itself when the board has it, else the
     * board's nearest grade. Board 0 means the user's board.
     */
    public static int getAppGradeId(int boardId, int gradeId) {
        List<Board> boards = QuavodorApplication.getInstance().getCurrentBoardList();
        if (boards == null)
            return gradeId;
        int board = boardId == 0 ? getAppBoardId() : boardId;
        for (Board b : boards) {
            if (b.getId() != board || b.getGradeList() == null || b.getGradeList().isEmpty())
                continue;
            // Starts from the board's first grade, and a later grade replaces it only when
            // strictly closer, so ties keep the earlier grade. Grades [6, 8] with grade 7 give 6;
            // grades [6, 7, 8, 9, 10] with grade 12 give 10.
            int nearest = b.getGradeList().get(0).getId();
            for (Grade grade : b.getGradeList()) {
                if (grade.getId() == gradeId)
                    return gradeId;
                if (Math.abs(grade.getId() - gradeId) < Math.abs(nearest - gradeId))
                    nearest = grade.getId();
            }
            return nearest;
        }
        // An unknown board, or one with no grades, leaves the grade unchanged.
        return gradeId;
    }

    /**
     * Reads the boards and their grades from the asset board_grade_data.json, in the server's
     * form {"data": [{"id", "name", "grades": [{"id", "name"}]}]}.
     */
    public static List<Board> getBoardList(QuavodorApplication application) {
        List<Board> boards = new ArrayList<>();
        String json = FileUtils.getAssetFileAsString(application, BOARD_GRADE_ASSET);
        // Null or empty text skips parsing and yields an empty list.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray data = new JSONObject(json).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject boardObj = data.getJSONObject(i);
                    Board board = new Board();
                    // Board and grade ids are required; a missing id throws, and the exception is
                    // caught below.
                    board.setId(boardObj.getInt("id"));
                    board.setName(boardObj.optString("name"));
                    List<Grade> grades = new ArrayList<>();
                    JSONArray gradesArray = boardObj.optJSONArray("grades");
                    for (int j = 0; gradesArray != null && j < gradesArray.length(); j++) {
                        JSONObject gradeObj = gradesArray.getJSONObject(j);
                        Grade grade = new Grade();
                        grade.setId(gradeObj.getInt("id"));
                        grade.setName(gradeObj.optString("name"));
                        grades.add(grade);
                    }
                    board.setGradeList(grades);
                    boards.add(board);
                }
            } catch (JSONException e) {
                // Discards boards read before the failure, so callers never get a partial list.
                boards.clear();
            }
        }
        // Cached even when empty, so getModifiedGradeList does not retry a failed read.
        assetBoardList = boards;
        return boards;
    }

    /** The boards read by getBoardList, each with its grades in ascending order. */
    public static List<Board> getModifiedGradeList(QuavodorApplication application) {
        List<Board> boards = assetBoardList != null ? assetBoardList : getBoardList(application);
        for (Board board : boards) {
            // Sorts a copy and stores it back on the Board objects. The cached list itself
            // therefore ends up sorted, and repeated calls give the same order.
            List<Grade> grades = new ArrayList<>(board.getGradeList());
            java.util.Collections.sort(grades, (a, b) -> Integer.compare(a.getId(), b.getId()));
            board.setGradeList(grades);
        }
        return boards;
    }

    /** Subject id to name, for the subjects of the user's course. */
    public static HashMap<Integer, String> getAvailableSubjects() {
        HashMap<Integer, String> subjects = new HashMap<>();
        List<SubjectData> list = QuavodorApplication.getInstance().getSubjectDataList();
        if (list != null) {
            // A repeated subject id keeps the last name.
            for (SubjectData subject : list)
                subjects.put(subject.getSubjectId(), subject.getName());
        }
        return subjects;
    }

    /** True while a valid offline user works in offline mode. */
    public static boolean isUserOffline() {
        // Both must hold; a valid offline user with the mode switch off still counts as online.
        return OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode();
    }

    public static String getVersion(Context context) {
        return Utils.getAppVersionName(context);
    }

    public static String getUniqueDeviceId(Context context) {
        return Utils.getDeviceId(context);
    }

    /* ---------------- text and numbers ---------------- */

    public static String ellipsize(String text, int maxLength) {
        // The result can be three characters longer than maxLength: ("abcdef", 3) gives "abc...".
        if (text == null || text.length() <= maxLength)
            return text;
        return text.substring(0, maxLength) + "...";
    }

    /** Capitalises the first letter of each word. */
    public static String ucwords(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        StringBuilder result = new StringBuilder();
        // Splits on single spaces, so inner runs of spaces survive: "hello  world" gives "Hello
        // World". Leading and trailing spaces are trimmed away. Only each first letter changes;
        // the rest keeps its case.
        for (String word : text.split(" ")) {
            if (!word.isEmpty())
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            result.append(' ');
        }
        return result.toString().trim();
    }

    /** Comma-separated, e.g. [3, 7] gives "3,7". */
    public static String mn_implode(Collection<?> values) {
        // Each element is written with its toString, and an empty collection gives "".
        return TextUtils.join(",", values);
    }

    /** Two decimals with no leading zero: 75 gives "75.00" and 0 gives ".00". */
    public static String formatUpToTwoDecimalPlaces(float value) {
        // Rounds half-even and uses the default locale's decimal separator, so a comma may appear
        // instead of a point.
        return new DecimalFormat("#.00").format(value);
    }

    public static int round(float value) {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    public static String getDate(long timeInMillis, String format) {
        // Month and day names come out in English whatever the device language, in the device's
        // time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timeInMillis));
    }

    /** How long ago a feed action happened; the timestamp is in seconds or milliseconds. */
    public static String getActionAge(long timestamp) {
        // Values below 10^11 are taken as seconds. A ten-digit epoch-seconds value is multiplied
        // by 1000, while a thirteen-digit millisecond value is used as it is.
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        return timeAgo(millis);
    }

    /**
     * How long ago a question was asked; lastAsked is "yyyy-MM-dd HH:mm:ss" or an epoch time.
     */
    public static String getAskedQuestionTimeInteval(String lastAsked) {
        if (TextUtils.isEmpty(lastAsked))
            return "";
        String value = lastAsked.trim();
        // Digits only means an epoch time, handed to getActionAge so both seconds and milliseconds
        // work.
        if (value.matches("\\d+"))
            return getActionAge(Long.parseLong(value));
        try {
            // Read in the device's time zone. DateFormat.parse ignores text after the pattern, so
            // a trailing fraction still parses.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(value);
            return timeAgo(date.getTime());
        } catch (ParseException e) {
            // Text in neither form is shown as it came.
            return value;
        }
    }

    private static String timeAgo(long millis) {
        // Clamped at 0, so a time in the future reads "just now" instead of a negative age.
        long seconds = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (seconds < 60)
            return "just now";
        long minutes = seconds / 60;
        if (minutes < 60)
            return plural(minutes, "min") + " ago";
        long hours = minutes / 60;
        if (hours < 24)
            return plural(hours, "hour") + " ago";
        long days = hours / 24;
        if (days < 30)
            return plural(days, "day") + " ago";
        // A month is 30 days and a year 365. So 45 days gives "1 month ago", 360 days "12 months
        // ago" and 400 days "1 year ago".
        if (days < 365)
            return plural(days / 30, "month") + " ago";
        return plural(days / 365, "year") + " ago";
    }

    private static String plural(long count, String unit) {
        // 1 gives "1 hour" and 2 gives "2 hours".
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /* ---------------- HTML ---------------- */

    /** Plain text of the HTML; entities are left for Html.fromHtml. */
    public static String removeHTMLTags(String html) {
        if (html == null)
            return "";
        // Removes everything from a "<" to the next ">", attributes included. A "<" with no
        // closing ">" stays in the text.
        return html.replaceAll("<[^>]*>", "");
    }

    /** Sources of the images in the HTML, in order. */
    public static ArrayList<String> parseImageTag(String html) {
        ArrayList<String> sources = new ArrayList<>();
        if (TextUtils.isEmpty(html))
            return sources;
        // Takes only img elements that have a src attribute, and returns each value as written,
        // relative paths included.
        for (Element image : Jsoup.parse(html).select("img[src]"))
            sources.add(image.attr("src"));
        return sources;
    }

    /** Drops the math element tags and keeps their text. */
    public static String removeMathTag(String html) {
        if (html == null)
            return null;
        // Case-insensitive; matches both <math ...> and </math> and leaves the formula's inner
        // markup.
        return html.replaceAll("(?i)</?math[^>]*>", "");
    }

    /** Drops empty paragraphs and line breaks that only add blank space. */
    public static String removeUnusedTags(String html) {
        if (html == null)
            return null;
        // Empty paragraphs go first, counting &nbsp; as blank, so breaks that become adjacent then
        // collapse in the same call. Any run of two or more line breaks becomes one, and a single
        // break stays.
        return html.replaceAll("(?i)<p>(\\s|&nbsp;)*</p>", "")
                .replaceAll("(?i)(<br\\s*/?>\\s*){2,}", "<br/>");
    }

    public static String manipulateHtml(String html, CommonConstants.CONTENT_TYPE contentType) {
        // Every content page defines imageClick(src), so its images open on tap.
        return HtmlparsingUtil.manipulateHtml(html, contentType != null);
    }

    /**
     * A full page around content HTML with the scripts that hand videos and images to the app;
     * withMathJax adds the MathJax loader for formulas.
     */
    public static String getHashedHtml(boolean withMathJax, String content) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><title>Lesson</title><meta name='viewport' content='width=device-width'/></head><body>");
        // The MathJax loader is added only when the app holds one; without it, formulas stay as
        // plain markup.
        if (withMathJax && QuavodorApplication.getInstance().getOnlineMathJx() != null)
            html.append(QuavodorApplication.getInstance().getOnlineMathJx());
        html.append(content == null ? "" : content);
        // The scripts call an object named Android. The web view showing this page must therefore
        // expose a JavaScript interface under that name, with showVideo and imagePath.
        html.append("</body><script type='text/javascript'> function Large(obj, extension, height, width, vidSrc, path,id){  Android.showVideo(extension,vidSrc);  } function imageClick(src){  Android.imagePath(src);  }</script></html>");
        // Passed on with a non-null type, so image clicks are enabled on the page.
        return manipulateHtml(html.toString(), CommonConstants.CONTENT_TYPE.STUDY_MATERIAL);
    }

    /* ---------------- sizes, bitmaps and files ---------------- */

    public static int convertDpToPixel(float dp, Context context) {
        return Utils.convertDpToPixel(dp, context);
    }

    public static float convertPixelsToDp(int px, Context context) {
        // Inverse of convertDpToPixel: 300 px at density 2 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean isTablet(Context context) {
        // The size classes are ordered, so large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Bitmap cirCularBitMap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // Crops the centred square of the shorter side: 400×300 gives size 300 with left 50 and
        // top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn, which leaves the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Decodes the image at no more than about twice the requested size. */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample while the next halving still meets both requested sides, so the
        // result stays at least the requested size. For example, 4000×3000 at 500×500 gives a
        // sample of 4 and a 1000×750 bitmap.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The app's picture folder, created when missing. */
    public static File getImageDirectory(Context context) {
        // Null when external storage is not available, in which case an internal "images" folder
        // is used.
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null)
            directory = new File(context.getFilesDir(), "images");
        directory.mkdirs();
        return directory;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /* ---------------- views ---------------- */

    public static void showToast(Context context, String message) {
        // A null context or message shows nothing.
        if (context != null && message != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int padding = convertDpToPixel(16, context);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(progressBar);
        dialog.setContentView(layout);
        // Not cancelable, so the back key leaves it up; code such as cancelDialog must close it.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /** Shows or hides the one shared progress dialog. */
    public static void showProgress(Context context, boolean show) {
        if (show) {
            // A second show while one is up is ignored, so show calls do not stack dialogs.
            if (progressDialog != null && progressDialog.isShowing())
                return;
            // A dialog cannot add its window to a finishing activity, so showing it is skipped.
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;
            progressDialog = createDialog(context);
            progressDialog.show();
        } else {
            cancelDialog(progressDialog);
            // Cleared so the next show builds a new dialog for its own context.
            progressDialog = null;
        }
    }

    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses into nested groups; the group passed in keeps its own enabled state.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup)
                enableDisableViewGroup((ViewGroup) child, enabled);
        }
    }

    /** Releases the views' images and backgrounds when a screen goes away. */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        // Detaches the background's callback so the drawable no longer refers back to this view.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        // AdapterView is skipped because it does not support removeAllViews; its rows come from
        // its adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                unbindDrawables(group.getChildAt(i));
            // Children are unbound depth-first before they are removed.
            group.removeAllViews();
        }
    }

    /** Shows the question list once its rows are loaded. */
    public static void setAdapterView(AQuery aQuery) {
        // The layout must contain progressBar and expertanswerlist.
        aQuery.id(R.id.progressBar).gone();
        aQuery.id(R.id.expertanswerlist).visible();
    }

    public static void setProgressBarColor(Activity activity, ProgressBar progressBar) {
        if (activity == null || progressBar == null)
            return;
        // The stored theme colour must be a string Color.parseColor accepts, such as "#00AE78", or
        // this throws.
        int color = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(activity));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public static void setProgressBarPrimaryColor(Activity activity, ProgressBar progressBar) {
        if (activity == null || progressBar == null)
            return;
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.color_primary)));
    }

    /** Larger text on tablets. */
    public static void setWebViewContentFontSize(WebSettings settings, Context context) {
        // Large screens get 130 percent text; other screens keep the normal size.
        settings.setTextZoom(isTablet(context) ? 130 : 100);
    }

    public static TextView getTextView(int type, View convertView) {
        // The row layout must contain tvSpinnerText.
        return (TextView) convertView.findViewById(R.id.tvSpinnerText);
    }

    /** Highlights the spinner's selected row in its drop-down list. */
    public static void setSpinnerBAckgroundSelection(Context context, int type, int position, TextView textView,
                                                     View convertView, Spinner spinner) {
        // Compares against the spinner's current selection, so the drop-down marks the chosen row
        // as each row is drawn.
        boolean selected = spinner.getSelectedItemPosition() == position;
        int background = context.getResources().getColor(selected ? R.color.color_primary : R.color.default_back);
        textView.setBackgroundColor(background);
        // Both the row and its text get the colour, so the padding around the text matches.
        convertView.setBackgroundColor(background);
        textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    /** Marks the action bar while the app runs offline. */
    public static void setToolbarOfflineMode(Activity activity, String title) {
        if (!(activity instanceof AppCompatActivity))
            return;
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle("Offline mode");
            // Dark grey bar and black status bar give the offline look.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        }
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    /* ---------------- keyboard ---------------- */

    public static void showKeyBoard(EditText editText, Context context) {
        // Takes focus first so the soft keyboard attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyBoard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideMyKeyboard(Activity activity) {
        if (activity == null)
            return;
        // Uses the focused view's window token; with nothing focused, nothing is hidden.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** True for the keyboard's done or search action, or the enter key. */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        // Enter counts only on key-down, so one press does not act twice for its down and up
        // events.
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /* ---------------- navigation ---------------- */

    public static int getBottomTabSelectedPos() {
        return bottomTabSelectedPos;
    }

    public static void setBottomTabSelectedPos(int position) {
        bottomTabSelectedPos = position;
    }

    /**
     * Fills the bottom bar (0 ask and answer, 1 school talk, 2 profile, 3 challenges) and selects
     * a tab. Inside BottomTabParentActivity a tap swaps the tab's fragment; elsewhere it opens
     * BottomTabParentActivity on that tab. A tap on the selected tab is ignored while its screen shows.
     */
    public static void setUpBottomNavBar(AHBottomNavigation bottomNavigation, final Activity activity, int selectedPos) {
        if (bottomNavigation == null)
            return;
        // Cleared first so a repeat call rebuilds the bar instead of appending six more items.
        bottomNavigation.removeAllItems();
        bottomNavigation.addItem(new AHBottomNavigationItem("Ask n Ans", android.R.drawable.ic_menu_help));
        bottomNavigation.addItem(new AHBottomNavigationItem("School Talk", android.R.drawable.ic_menu_share));
        bottomNavigation.addItem(new AHBottomNavigationItem("Me", android.R.drawable.ic_menu_myplaces));
        bottomNavigation.addItem(new AHBottomNavigationItem("Challenge", android.R.drawable.ic_menu_compass));
        // Positions 4 and 5 are Study and Feed, which open the dashboard and feed screens below.
        bottomNavigation.addItem(new AHBottomNavigationItem("Study", android.R.drawable.ic_menu_agenda));
        bottomNavigation.addItem(new AHBottomNavigationItem("Feed", android.R.drawable.ic_menu_gallery));
        bottomNavigation.setAccentColor(Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(activity)));
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // In the tab host, a tap on the selected tab is ignored only when that tab's
                // screen really shows; otherwise it falls through and shows it. Outside the tab
                // host, a repeated tap is always ignored.
                if (wasSelected && (!(activity instanceof BottomTabParentActivity) || showsTab((BottomTabParentActivity) activity, position)))
                    return true;
                // Recorded before switching, so code that reads the position sees the new tab.
                setBottomTabSelectedPos(position);
                if (activity instanceof BottomTabParentActivity) {
                    BottomTabParentActivity parent = (BottomTabParentActivity) activity;
                    switch (position) {
                        case 1:
                            parent.setSchoolTalkFragment();
                            break;
                        case 2:
                            parent.setProfileFragment();
                            break;
                        case 3:
                            parent.setChallengeFragment();
                            break;
                        case 4:
                            parent.setDashboardFragment();
                            break;
                        case 5:
                            parent.setFeedFragment();
                            break;
                        default:
                            // Position 0 and any unknown position show ask and answer.
                            parent.setUpAskAndAnsFragment();
                    }
                } else {
                    Intent intent = new Intent(activity, BottomTabParentActivity.class);
                    intent.putExtra("current_tab_index", position);
                    // CLEAR_TOP returns to a tab host already in the task and closes the screens
                    // above it; the tab travels as current_tab_index.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
                return true;
            }
        });
        // The challenge tab is position 3, and its badge shows the unread count.
        setNotificationUiForChallenge(activity, 3, bottomNavigation);
        // useCallback false selects the tab without running the listener above, so no fragment
        // swap or activity start happens here. A negative position becomes 0.
        bottomNavigation.setCurrentItem(selectedPos < 0 ? 0 : selectedPos, false);
    }

    /** Each tab's screen in BottomTabParentActivity's container; the profile (2) shows over the container instead. */
    private static final Class<?>[] TAB_SCREENS = {AnaDashboardFragment.class, SchoolTalkFragment.class, null,
            FragmentChallenge.class, DashboardFragment.class, FeedFragmentNew.class};

    /** Whether the tabs show the tab's own screen: a mode switch rebuilds the bar with tab 0 selected, whatever is shown. */
    private static boolean showsTab(BottomTabParentActivity tabs, int position) {
        // Runs committed but pending fragment changes first, so findFragmentById sees a swap that
        // was just requested.
        tabs.getSupportFragmentManager().executePendingTransactions();
        boolean profile = tabs.findViewById(R.id.llProfileFragment).getVisibility() == View.VISIBLE;
        // TAB_SCREENS is indexed by position. Its null at index 2 is never read, because the
        // profile is checked by visibility instead. A missing fragment gives false, since
        // isInstance(null) is false.
        return position == 2 ? profile : !profile && TAB_SCREENS[position].isInstance(tabs.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Shows the count of unread challenge notifications on the tab. */
    public static void setNotificationUiForChallenge(Activity activity, int position, AHBottomNavigation bottomNavigation) {
        int unread = ChallengeUtility.getUnreadNotificationsCount();
        // An empty text removes the badge when nothing is unread.
        bottomNavigation.setNotification(unread > 0 ? String.valueOf(unread) : "", position);
    }

    /**
     * Opens an ask-and-answer screen for a result; id travels as the "questionId" extra (a
     * question id, search text or title), and modal screens fade in.
     */
    public static void openActivity(Context context, String id, Class<?> activityClass, boolean modal,
                                    Bundle extras, int requestCode) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null)
            intent.putExtras(extras);
        // Set after the extras, so a non-null id replaces any questionId the bundle carries.
        if (id != null)
            intent.putExtra("questionId", id);
        // Only an Activity can receive a result. From any other context the screen starts in a new
        // task, which Android requires outside an activity, and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            if (modal)
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the ask-and-answer screen; type goes as the "questionId" extra, with the filter extras. */
    public static void openAskAndAnswerTab(Activity activity, String type, Bundle extras) {
        Intent intent = new Intent(activity, AskandAnswerActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        // Set after the extras, so it replaces any questionId the bundle carries.
        intent.putExtra("questionId", type);
        activity.startActivity(intent);
    }

    /** As openAskAndAnswerTab, from a deep link: the screen starts above the dashboard. */
    public static void openDeepLinkAskAndAnswerTab(FragmentActivity activity, String type, Bundle extras) {
        Intent intent = new Intent(activity, AskandAnswerActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        intent.putExtra("questionId", type);
        // CLEAR_TOP reuses an ask-and-answer screen already in the task and closes the screens
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /** Opens the dashboard on its first tab; the extras may ask it to open the question. */
    public static void openStudyTab(FragmentActivity activity, String questionId, Bundle extras) {
        Intent intent = new Intent(activity, BottomTabParentActivity.class);
        if (extras != null)
            intent.putExtras(extras);
        intent.putExtra("questionId", questionId);
        // Put after the extras, so tab 0 wins over any index they carry.
        intent.putExtra("current_tab_index", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static String getPurchasePageUrl() {
        return PURCHASE_PAGE_URL;
    }

    public static void openPurchasePage(BaseActivity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPurchasePageUrl())));
    }

    /* ---------------- purchase prompts ---------------- */

    public static void paidAlert(FragmentManager fragmentManager) {
        // true adds the button to the purchase page.
        MessageDialogFragment.newInstance("Locked!",
                "This content can be accessed only by Paid members", true)
                .show(fragmentManager, "paid_alert");
    }

    public static void showPreemiumMemberDialog(FragmentActivity activity) {
        MessageDialogFragment.newInstance("Premium feature",
                "Offline mode is available only to premium members with an activated product.", true)
                .show(activity.getSupportFragmentManager(), "premium_member");
    }

    /** Tells how many chapters can still be unlocked for free, or offers the paid plan. */
    public static void showUnlockChapterBottomSheet(FragmentManager fragmentManager) {
        int count = SharedPrefUtils.getChapterUnlockCount();
        // 1 gives "1 more chapter" and 3 gives "3 more chapters"; 0 or less switches to the
        // paid-member text.
        String message = count > 0
                ? "You can unlock " + count + " more chapter" + (count == 1 ? "" : "s") + " for free. Unlock this chapter from its chapter page."
                : "You have used all your free chapters. Become a paid member to open this chapter.";
        // The purchase button is offered only when no free unlocks remain.
        MessageDialogFragment.newInstance("Unlock chapter", message, count <= 0)
                .show(fragmentManager, "unlock_chapter");
    }

    public static void showPurchaseChapterBottomSheet(FragmentManager fragmentManager) {
        AskToPurchaseChapterBottomSheetFrag.newInstance()
                .show(fragmentManager, AskToPurchaseChapterBottomSheetFrag.class.getSimpleName());
    }

    /** A message with OK, and optionally a button to the purchase page. */
    public static class MessageDialogFragment extends DialogFragment {

        /**
         * The values travel in the arguments bundle, so they survive the fragment being recreated,
         * for example after a rotation.
         */
        public static MessageDialogFragment newInstance(String title, String message, boolean offerPurchase) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putBoolean("offerPurchase", offerPurchase);
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Throws if the fragment was built without the arguments that newInstance sets.
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setNegativeButton(android.R.string.ok, null);
            if (args.getBoolean("offerPurchase")) {
                builder.setPositiveButton("Become a Paid Member", (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getPurchasePageUrl()))));
            }
            return builder.create();
        }
    }

    /* ---------------- errors and reminders ---------------- */

    /** A failed content call: the common handling of the screen, else its message. */
    public static void handleErrorCases(QuavodorContent content, Activity activity) {
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).handleCommonErrors(content);
        else
            showToast(activity, content.getErrorMessage());
    }

    /**
     * Sets the daily study reminder, a day from the stored installation time, and records that
     * it is set.
     */
    public static void settingALarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        // setPackage makes the broadcast explicit, so only this app's receiver gets it.
        Intent intent = new Intent(LESSON_REMINDER_ACTION).setPackage(context.getPackageName());
        // The request code and intent are the same on each call. With FLAG_UPDATE_CURRENT a repeat
        // call reuses the PendingIntent, and the new alarm replaces the earlier one instead of
        // adding a second. FLAG_IMMUTABLE is required when targeting newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Inexact, so the system may batch it. A first time already in the past fires soon after
        // this call, then repeats daily.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                SharedPrefUtils.getInstallationtime() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
        // Recorded only after the alarm is set; without an AlarmManager, neither step happens.
        SharedPrefUtils.putIsUpdatedLession(true);
    }
}
