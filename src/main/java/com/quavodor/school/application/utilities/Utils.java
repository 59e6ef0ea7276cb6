/*
 * Static helpers with no shared state beyond constants. They turn loose server strings into
 * numbers, text and dates with caller defaults, fill AppData error fields from an error reply, and
 * build the headers of each API request. Other groups read device, network and asset facts, drive
 * the keyboard and Picasso image loads, send WebEngage events and attributes, and open the payment
 * sheet or build the payment page URL.
 */
package com.quavodor.school.application.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.account.model.data.CountryDetails;
import com.quavodor.school.modules.content.model.data.QuavodorContent;
import com.quavodor.school.modules.purchase.controller.ShowPaymentOptionBottomSheet;
import com.quavodor.school.modules.user.model.data.ProductInfo;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.webengage.sdk.android.WebEngage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Application-wide helpers: parsing of server values, device and network facts, the keyboard,
 * images, WebEngage events and the purchase entry points.
 */
public class Utils {

    private static final String COUNTRIES_ASSET = "countries.json";
    private static final String PAYTM_PURCHASE_URL = "https://www.shop.example/products/paytm_purchase";
    /**
     * Word boundaries on both sides mean the run of 4 to 8 digits must stand alone: "code 123456."
     * gives 123456, while a 10-digit number or "A1234" gives no match.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4,8})\\b");

    /* ---------------- parsing of server values ---------------- */

    public static int parseInt(String value, int defaultValue) {
        // A null value gives the default, and trimming lets " 42 " read as 42; text such as "4.5"
        // or "" falls to the default.
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Text such as "NaN" or "Infinity" parses to that float value instead of the default.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Exponent forms parse too: "1e3" gives 1000.0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Null, empty and the JSON text "null" read as "". */
    public static String parseString(String value) {
        return parseString(value, "");
    }

    public static String parseString(String value, String defaultValue) {
        // Whitespace-only text and "null" in any letter case give the default; any other value
        // comes back untrimmed, so " a " stays " a ".
        if (value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null"))
            return defaultValue;
        return value;
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; returns null when the text does not match. */
    public static Date convertyyyyMMdd_HHMMSSintoDate(String dateTime) {
        if (TextUtils.isEmpty(dateTime))
            return null;
        try {
            // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
            // being shared; parse(String) ignores text after a matching prefix and uses the
            // default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String makeFirstCharCapital(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        // Only the first character is upper-cased, in the default locale, and the rest is kept:
        // "hELLO" gives "HELLO".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Copies the code and message of the response's "error" object into appData; content
     * objects also get the matching call result.
     */
    public static void handleFailure(JSONObject response, AppData appData) {
        // For {"error":{"code":401}} this gives code 401 and the stock message; for
        // {"message":"x"} with no error object it gives the FAILED code and "x"; a null response
        // gives FAILED and the stock message.
        JSONObject error = response == null ? null : response.optJSONObject("error");
        int code;
        String message;
        if (error != null) {
            code = error.optInt("code", CommonConstants.API_CALL_RESULT.FAILED.getCode());
            message = error.optString("message", "Sorry! Something went wrong. Please try again later.");
        } else {
            code = CommonConstants.API_CALL_RESULT.FAILED.getCode();
            message = response != null && response.has("message") ? response.optString("message")
                    : "Sorry! Something went wrong. Please try again later.";
        }
        appData.setErrorCode(code);
        appData.setErrorMessage(message);
        // Content objects get the call result that matches the chosen code, as mapped by
        // API_CALL_RESULT.getValue.
        if (appData instanceof QuavodorContent)
            ((QuavodorContent) appData).setContentCallResult(CommonConstants.API_CALL_RESULT.getValue(code));
    }

    /* ---------------- device and network ---------------- */

    public static int convertDpToPixel(float dp, Context context) {
        // The cast truncates toward zero: 1.5 dp at a density of 2.75 is 4.125 pixels, which
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isInternetConnected(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" without a connection. */
    public static String getAvailableNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NONE";
        // Upper-casing in the English locale keeps the type name the same under locales with
        // different case rules, such as Turkish.
        return info.getTypeName().toUpperCase(Locale.ENGLISH);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty string in place of null, so the deviceId header always has a string value.
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Headers of every API request; the session itself travels in the cookie store. */
    public static Map<String, String> getApiRequestHeader(Context context) {
        // A new map on each call lets a caller add headers without changing anyone else's.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("platform", "android");
        headers.put("appVersion", getAppVersionName(context));
        headers.put("deviceId", getDeviceId(context));
        return headers;
    }

    /** Builds made for NUU phones come preinstalled on them. */
    public static boolean isNuuMobileBuild(Activity activity) {
        // Matches when either the manufacturer or the brand is "NUU", in any letter case.
        return "NUU".equalsIgnoreCase(Build.MANUFACTURER) || "NUU".equalsIgnoreCase(Build.BRAND);
    }

    public static String getAssetFileAsString(Context context, String fileName) {
        return FileUtils.getAssetFileAsString(context, fileName);
    }

    /**
     * Countries for the ISD picker, read from the asset countries.json:
     * [{"name": "India", "code": "IN", "dial_code": "+91"}, ...].
     */
    public static List<CountryDetails> getCountryDetails(Context context) {
        List<CountryDetails> countries = new ArrayList<>();
        String json = getAssetFileAsString(context, COUNTRIES_ASSET);
        // A missing or empty asset gives an empty list.
        if (TextUtils.isEmpty(json))
            return countries;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CountryDetails country = new CountryDetails();
                country.setCountryName(obj.optString("name"));
                country.setCountryCode(obj.optString("code"));
                country.setIsdCode(obj.optString("dial_code"));
                countries.add(country);
            }
        } catch (JSONException e) {
            // One malformed entry discards the entries already read, so the result is all or
            // nothing; a missing key inside an entry only gives "" through optString.
            countries.clear();
        }
        return countries;
    }

    /** The one-time password (4 to 8 digits) in a received SMS, or null. */
    public static String parseSMS(Intent intent) {
        // A multipart SMS arrives as several messages; the first part that holds a match wins, so
        // a code split across two parts is not found.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null)
            return null;
        for (SmsMessage message : messages) {
            if (message == null || message.getMessageBody() == null)
                continue;
            Matcher matcher = OTP_PATTERN.matcher(message.getMessageBody());
            if (matcher.find())
                return matcher.group(1);
        }
        return null;
    }

    public static void openPlayStore(Context context, String packageName) {
        // The store app's scheme is tried first; NEW_TASK lets a context that is not an activity
        // start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This web fallback throws in turn if no app can open the web URL either.
            context.startActivity(web);
        }
    }

    /* ---------------- keyboard ---------------- */

    public static void hideKeyboardOnLoadingScreen(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, EditText editText) {
        // A null field does nothing.
        if (editText != null)
            hideKeyboardOnLeavingScreen(activity, editText.getWindowToken());
    }

    public static void hideKeyboardOnLeavingScreen(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null token, as with a view not attached to a window, is skipped.
        if (imm != null && windowToken != null)
            imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /* ---------------- images ---------------- */

    public static void fetchImageFromNetwork(String url, ImageView imageView) {
        // With a null view or an empty URL nothing loads, and the view keeps whatever it showed.
        if (imageView == null || TextUtils.isEmpty(url))
            return;
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    /* ---------------- WebEngage ---------------- */

    public static void trackWebEngageEvent(String eventName) {
        WebEngage.get().analytics().track(eventName);
    }

    public static void trackWebEngageEvent(String eventName, Map<String, ?> attributes) {
        // Copies into a new map typed for the tracker; a null map sends the event with no
        // attributes.
        Map<String, Object> values = new HashMap<>();
        if (attributes != null)
            values.putAll(attributes);
        WebEngage.get().analytics().track(eventName, values);
    }

    /** Stores the ids of the user's purchased products as a user attribute. */
    public static void sendProductsWebEngageTracking(List<ProductInfo> productInfoList) {
        List<String> productIds = new ArrayList<>();
        // The list must not be null; an empty list sets "Products" to "" and the count to 0.
        for (ProductInfo productInfo : productInfoList)
            productIds.add(String.valueOf(productInfo.getProductId()));
        WebEngage.get().user().setAttribute("Products", TextUtils.join(",", productIds));
        WebEngage.get().user().setAttribute("ProductCount_Int", productIds.size());
    }

    /* ---------------- purchase ---------------- */

    /** Chapters of a subject are sold when the chapter product (type 1) is on offer. */
    public static boolean isSubjectForSale(String subjectId) {
        // A subject id of "0", a negative number or non-numeric text gives false whatever the
        // product state.
        return parseInt(subjectId, 0) > 0 && QuavodorApplication.getInstance().getChapterMicroProduct() != null;
    }

    /** Readable name of a product type, as sent with purchase events. */
    public static String getProductType(int productType) {
        switch (productType) {
            case 1:
                return "Chapter";
            case 2:
                return "Ask and Answer";
            case 3:
                return "Pre Board Test";
            case 4:
                return "AITS Test";
            case 5:
                return "Olympiad";
            case 6:
                return "Test Generator";
            case 7:
                return "Course Test Pack";
            case 8:
                return "Board Exam Prep";
            case 9:
                return "JEE AITS";
            case 10:
                return "NEET AITS";
            default:
                // Unknown types keep their number, so 11 gives "Product 11".
                return "Product " + productType;
        }
    }

    /** Shows the payment options sheet; the choice comes back to the callback. */
    public static void showPaymentOption(FragmentManager fragmentManager,
                                         ShowPaymentOptionBottomSheet.PaymentOptionCallback callback, int productType) {
        ShowPaymentOptionBottomSheet sheet = ShowPaymentOptionBottomSheet.newInstance(productType);
        sheet.setPaymentOptionCallback(callback);
        // The sheet's class name is its fragment tag.
        sheet.show(fragmentManager, ShowPaymentOptionBottomSheet.class.getSimpleName());
    }

    /**
     * The payment page of a product for the user, with the delivery address and the caller's
     * string extras as query parameters.
     */
    public static String getChapterPurchasePageUrlForPayTm(int productId, String address, Bundle extras) {
        // appendQueryParameter encodes each value, and parseString turns a null course id or
        // address into "".
        Uri.Builder builder = Uri.parse(PAYTM_PURCHASE_URL).buildUpon()
                .appendQueryParameter("productId", String.valueOf(productId))
                .appendQueryParameter("userId", String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId()))
                .appendQueryParameter("courseId", parseString(QuavodorApplication.getInstance().getCourseId()))
                .appendQueryParameter("address", parseString(address));
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Only String and Number extras are appended, so booleans and other values are
                // dropped; a key equal to a fixed parameter adds a second value and does not
                // replace the first.
                if (value instanceof String || value instanceof Number)
                    builder.appendQueryParameter(key, String.valueOf(value));
            }
        }
        return builder.build().toString();
    }
}
