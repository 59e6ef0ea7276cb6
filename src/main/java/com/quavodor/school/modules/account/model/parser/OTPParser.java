/*
 * Turns the JSON reply of an OTP request into an AppData, choosing the parser by request tag. Both
 * parsers first read the integer "status". A status of 1 means success, and the payload is read
 * from "data". Any other status is a failure, and an error code and message are copied into the
 * AppData. A tag that matches neither case returns null, so callers must handle a null result.
 */
package com.quavodor.school.modules.account.model.parser;

import android.text.TextUtils;

import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String jsonString, String tag) throws JSONException {
        // Switching on a String throws NullPointerException when tag is null, before any case is
        // tested.
        switch (tag) {
            case "SEND_OTP_SMS_FOR_AUTH":
                return parseSendOtpResponse(jsonString);
            case "VERIFY_OTP":
                return parseVerifyOtpResponse(jsonString);
        }
        return null;
    }

    private AppData parseVerifyOtpResponse(String jsonString) throws JSONException {
        AppData appData = new AppData();
        JSONObject response = new JSONObject(jsonString);
        // getInt throws JSONException when "status" is missing or not numeric, and the exception
        // propagates to the caller.
        if (response.getInt("status") == 1) {
            JSONObject data = response.getJSONObject("data");
            if (data.has("UserIdentity")) {
                JSONObject userIdentity = data.getJSONObject("UserIdentity");
                // The user counts as verified only when "verified" is a non-empty string other
                // than "0". For example "1" gives true, while "0", "" or a missing key give false.
                final String verifiedValue = userIdentity.optString("verified", null);
                if (verifiedValue != null && !TextUtils.isEmpty(verifiedValue) && !verifiedValue.equals("0")) {
                    appData.setData(true);
                } else {
                    appData.setData(false);
                }
            } else {
                // A success status without UserIdentity is still reported as a failure, with code
                // 1001 (FAILED) and a generic message.
                appData.setErrorCode(CommonConstants.API_CALL_RESULT.FAILED.getCode());
                appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
            }
        } else {
            // In this path "error" is read as a nested JSON object with a numeric code, which is
            // passed through unchanged.
            JSONObject error = response.getJSONObject("error");
            appData.setErrorCode(error.getInt("code"));
            appData.setErrorMessage(error.getString("message"));
        }
        return appData;
    }

    private AppData parseSendOtpResponse(String jsonString) throws JSONException {
        AppData appData = new AppData();
        JSONObject response = new JSONObject(jsonString);
        if (response.getInt("status") == 1) {
            // A missing "data" leaves the AppData without data. optString returns "" rather than
            // null when "otp" is absent.
            JSONObject obj = response.optJSONObject("data");
            if (obj != null) {
                appData.setData(obj.optString("otp"));
            }
        } else {
            // In this path "error" is read as a string holding JSON text, which is then parsed
            // again, and its "code" is compared as a string.
            JSONObject error = new JSONObject(response.getString("error"));
            // Only code 140013 shows the server's message to the user. Every failure here sets
            // error code 1001 (FAILED).
            if (error.getString("code").equals("140013")) {
                appData.setErrorCode(CommonConstants.API_CALL_RESULT.FAILED.getCode());
                appData.setErrorMessage(error.getString("message"));
            } else {
                appData.setErrorCode(CommonConstants.API_CALL_RESULT.FAILED.getCode());
                appData.setErrorMessage("Sorry! Something went wrong. Please try again later.");
            }
        }
        return appData;
    }
}
