/*
 * Builds and sends Volley requests for a Manager and turns the results into listener callbacks.
 * Each get, post, put or upload call first stores its URL, method, params and tag in fields. It
 * then either answers from local data through OfflineManager or builds a request with the caller's
 * or the default headers. The request is queued only when the device is online; otherwise the
 * listener gets an error message. Results return through responseOk, responseOkOld or
 * responseNotOk, or through the parsing-failure callbacks, which re-post to the main thread. All
 * of these read the stored fields when they fire, so they see the latest call made on this
 * instance.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultiPartRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.mnOffline.model.manager.OfflineManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class WebService implements WebServiceRules, ParsingExceptionCallback {

    /**
     * Manager throws this text when a network method runs before a WebService exists.
     */
    public static final String WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE = "Initialize webService first, using another constructor of manager";
    private String TAG = WebService.class.getSimpleName();
    private ApiParser apiParser;
    private OnAPIResponseListener onApiResponseListener;
    private Context context;
    private String apiUrl;
    private String methodType;
    private Map<String, String> postParams;
    private String requestTag;
    /**
     * Copied onto each request as it is built, so changing it does not affect requests already
     * queued.
     */
    private boolean shouldCacheTheResponse = false;
    /**
     * A one-shot flag. postData and uploadFiles set it for certain tags, and the next
     * isSessionExpired call clears it. Only the multipart path calls isSessionExpired, so a flag
     * set by postData stays set until a multipart response is checked.
     */
    boolean bypassSessionCheck = false;
    /**
     * Receives AppData that is already parsed. If the listener throws, it is called a second time
     * with null so the caller still sees an outcome.
     */
    private Response.Listener<AppData> responseOk = new Response.Listener<AppData>() {

        @Override
        public void onResponse(AppData response) {
            try {
                onApiResponseListener.onAPIResponse(response, requestTag);
            } catch (Exception e) {
                e.printStackTrace();
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        }
    };

    /**
     * Used only by uploadFiles and receives the raw body. An expired session becomes a synthetic
     * AppData with error code 3. A JSONException, including one thrown by isSessionExpired on
     * non-object text, goes to onAPIParsingException. Any other exception is reported as a null
     * response.
     */
    private Response.Listener<String> responseOkOld = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                MLog.e(TAG + " " + requestTag + " Response", " : " + response);
                AppData appData;
                if (isSessionExpired(response)) {
                    appData = new AppData();
                    appData.setErrorCode(3);
                    appData.setErrorMessage("Session expired !!");
                } else {
                    appData = apiParser.parseApiResponse(response, requestTag);
                }
                onApiResponseListener.onAPIResponse(appData, requestTag);
            } catch (JSONException e) {
                onApiResponseListener.onAPIParsingException(e, requestTag);
            } catch (Exception e) {
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        }
    };

    public WebService(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {

        // Stores the application context rather than an activity context, so the default headers
        // and connectivity checks do not depend on a screen.
        context = QuavodorApplication.getInstance().getApplicationContext();
        this.apiParser = apiParser;
        this.onApiResponseListener = onApiResponseListener;
    }

    /**
     * Checks run in this order: a null listener returns at once, with no analytics. A
     * NoConnectionError sends a fixed message and also returns before analytics. Every other error
     * sends its message, or a fallback, and is then tracked.
     */
    private Response.ErrorListener responseNotOk = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.e(TAG + " " + requestTag + " Server Error", " : " + error.getMessage());

            if (onApiResponseListener == null)
                return;

            if (error instanceof NoConnectionError) {
                onApiResponseListener.onInternalServerError("Oops! Your network is refusing to connect with our servers. Don't worry. Try again, in a bit :)", requestTag);
                return;
            }

            if (error.getMessage() == null)
                onApiResponseListener.onInternalServerError("We were unable to complete your request. Give it another try, in a bit:)", requestTag);
            else
                onApiResponseListener.onInternalServerError("" + error.getMessage(), requestTag);

            // Adds each attribute only when its source is non-null. The error message falls back
            // to "no message", so that key is always present.
            Map<String,Object> webEngageEventAttributes=new HashMap<>();
            if (apiUrl != null){
                webEngageEventAttributes.put("error url",apiUrl);
            }
            if (postParams != null){
                webEngageEventAttributes.put("post params",postParams.toString());
            }
            if (methodType != null){
                webEngageEventAttributes.put("method type",methodType);
            }
            if (requestTag != null){
                webEngageEventAttributes.put("request tag",requestTag);
            }
            if (error.networkResponse != null){
                webEngageEventAttributes.put("response code",error.networkResponse.statusCode);
            }
            if(error.getMessage() != null){
                webEngageEventAttributes.put("error message",""+error.getMessage());
            } else{
                webEngageEventAttributes.put("error message","no message");
            }
            Utils.trackWebEngageEvent("Internal Server Error", webEngageEventAttributes);

            // ""+apiUrl turns a null URL into the text "null". The status code is attached only
            // when the error carries a network response.
            if(error.networkResponse != null) {
                Answers.getInstance().logCustom(new CustomEvent("Internal Server Error")
                        .putCustomAttribute("error url", ""+apiUrl)
                        .putCustomAttribute("response code", error.networkResponse.statusCode));
            }else{
                Answers.getInstance().logCustom(new CustomEvent("Internal Server Error")
                        .putCustomAttribute("error url", ""+apiUrl));
            }
        }

    };

    @Override
    public void getData(String reqUrl, final Map<String, String> header, final String REQUEST_TAG) {

        MLog.e(TAG + " get " + REQUEST_TAG + " URL", " : " + reqUrl);
        requestTag = REQUEST_TAG;
        apiUrl = reqUrl;
        methodType = METHOD_TYPE.GET;

        // The offline manager is given the same listeners, parser, tag and this callback that a
        // network request would get.
        OfflineManager offlineManager = new OfflineManager();
        offlineManager.setParams(reqUrl, responseOk, responseNotOk, apiParser, REQUEST_TAG, this);
        String filePath = offlineManager.isDataAvailable(reqUrl);
        MLog.e(TAG, "Path " + filePath);
        // A non-null path means local data exists for this URL, and no network request is made.
        // The listed statistics and history tags are read through getDBData, and every other tag
        // through getData.
        if (filePath != null) {
            if ((REQUEST_TAG.equals("get_test_stats_tag") || REQUEST_TAG.equals("get_test_stats_content_tag") || REQUEST_TAG.equals("get_test_stats_for_report_tag")
                    || REQUEST_TAG.equals("get_test_stats_of_attempt_tag") || REQUEST_TAG.equals("get_o_test_stats_tag")
                    || REQUEST_TAG.equals("request_tag_get_single_o_test_stats") || REQUEST_TAG.equals("get_attempt_history"))) {
                offlineManager.getDBData(filePath);
            } else
                offlineManager.getData(filePath);

        } else {

            // A non-null header map is used as-is and replaces the defaults entirely.
            // Utils.getApiRequestHeader is used only when the map is null; the two are not merged.
            AppDataRequest getRequest = new AppDataRequest(Request.Method.GET, reqUrl, responseOk, responseNotOk, apiParser, REQUEST_TAG, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    if (header != null)
                        return header;

                    return Utils.getApiRequestHeader(context);
                }
            };

            getRequest.setShouldCache(shouldCacheTheResponse);
            // Connectivity is checked before queuing, so when offline nothing is sent. The
            // listener gets the "go online" text only if OfflineUtils.isValidOfflineUser and
            // SharedPrefUtils.getSwitchMode are both true, and the generic message otherwise.
            if (Utils.isInternetConnected(context)) {
                QuavodorApplication.getInstance().addToRequestQueue(getRequest, REQUEST_TAG);
            } else {
                if (OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
                    onApiResponseListener.onInternalServerError("Please go online to access this feature", REQUEST_TAG);
                } else {
                    onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", REQUEST_TAG);
                }
            }

        }
    }


    @Override
    public void postData(String reqUrl, final Map<String, String> header, final Map<String, String> postParams, final String REQUEST_TAG) {


        // reqUrl and REQUEST_TAG are dereferenced here, so both must be non-null.
        if (reqUrl.contains("/mnapi/json/app_fb_process") || REQUEST_TAG.equalsIgnoreCase("ASKANSWER_SIMILER_QUESTIONS_TAG")
                || REQUEST_TAG.equalsIgnoreCase("ASKANSWER_ADD_USER_ANSWER_TAG") || REQUEST_TAG.equalsIgnoreCase("ANA_ASK_QUESTION"))
            bypassSessionCheck = true;

        if (postParams != null)
            MLog.e(TAG + " post " + REQUEST_TAG + " URL", " : " + reqUrl + " params : " + postParams.toString());
        else
            MLog.e(TAG + " post " + REQUEST_TAG + " URL", " : " + reqUrl);


        requestTag = REQUEST_TAG;
        apiUrl = reqUrl;
        methodType = METHOD_TYPE.POST;
        // Kept only so responseNotOk can add the params to its analytics attributes.
        this.postParams = postParams;

        OfflineManager offlineManager = new OfflineManager();
        offlineManager.setParams(reqUrl, responseOk, responseNotOk, apiParser, REQUEST_TAG, this);
        String filePath = offlineManager.isDataAvailable(reqUrl);
        // Unlike getData, local data is used only when a file exists and the tag is one of those
        // listed. Any other POST goes to the network even if a file exists.
        if (filePath != null && (REQUEST_TAG.equals("get_test_proceed_tag") || REQUEST_TAG.equals("save_test_tag") || REQUEST_TAG.equals("finish_descriptive_test_tag")
                || REQUEST_TAG.equals("request_tag_start_o_test") || REQUEST_TAG.equals("request_tag_save_o_test_questions")
                || REQUEST_TAG.equals("request_tag_finish_o_mcq_test") || REQUEST_TAG.equals("REQUEST_TAG_GET_TIMEREPORT"))) {
            offlineManager.getDBData(filePath);
        } else {

            // Volley form-encodes the map returned by getParams as the request body. A null map
            // sends no body.
            AppDataRequest postRequest = new AppDataRequest(Request.Method.POST, reqUrl, responseOk, responseNotOk, apiParser, REQUEST_TAG, this) {
                @Override
                protected Map<String, String> getParams() {
                    return postParams;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    if (header != null)
                        return header;

                    return Utils.getApiRequestHeader(context);
                }
            };

            postRequest.setShouldCache(shouldCacheTheResponse);
            if (Utils.isInternetConnected(context)) {
                QuavodorApplication.getInstance().addToRequestQueue(postRequest, REQUEST_TAG);
            } else {
                if (OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
                    onApiResponseListener.onInternalServerError("Please go online to access this feature", REQUEST_TAG);
                } else {
                    onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", REQUEST_TAG);
                }
            }

        }
    }

    /**
     * PUT has no offline lookup and does not touch bypassSessionCheck. When offline it always
     * reports the generic message.
     */
    @Override
    public void putData(String reqUrl, final Map<String, String> header, final Map<String, String> putParams, final String REQUEST_TAG) {

        if (putParams != null)
            MLog.e(TAG + " put " + REQUEST_TAG + " URL", " : " + reqUrl + " params : " + putParams.toString());
        else
            MLog.e(TAG + " put " + REQUEST_TAG + " URL", " : " + reqUrl);

        requestTag = REQUEST_TAG;
        apiUrl = reqUrl;
        methodType = METHOD_TYPE.PUT;
        this.postParams = putParams;
        AppDataRequest putRequest = new AppDataRequest(Request.Method.PUT, reqUrl, responseOk, responseNotOk, apiParser, REQUEST_TAG, this) {
            @Override
            protected Map<String, String> getParams() {
                return putParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                if (header != null)
                    return header;

                return Utils.getApiRequestHeader(context);
            }
        };

        putRequest.setShouldCache(shouldCacheTheResponse);
        if (Utils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(putRequest, REQUEST_TAG);
        } else {
            onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", REQUEST_TAG);
        }

    }

    /**
     * postParams.toString() in the log means a null postParams throws before any state is stored
     * or any request is built.
     */
    @Override
    public void uploadFiles(String reqUrl, final Map<String, String> header, final Map<String, String> postParams, Map<String, File> files, final String REQUEST_TAG) {

        MLog.e(TAG + " post multipart " + REQUEST_TAG + " URL", " : " + reqUrl + " params : " + postParams.toString());
        requestTag = REQUEST_TAG;
        apiUrl = reqUrl;
        methodType = METHOD_TYPE.UPLOAD_FILE;
        this.postParams = postParams;
        if (REQUEST_TAG.equalsIgnoreCase("ASKANSWER_SIMILER_QUESTIONS_TAG")
                || REQUEST_TAG.equalsIgnoreCase("ASKANSWER_ADD_USER_ANSWER_TAG") || REQUEST_TAG.equalsIgnoreCase("ANA_ASK_QUESTION"))
            bypassSessionCheck = true;

        // Uses responseOkOld, a string listener, so parsing and the session check happen in this
        // class rather than in AppDataRequest.
        MultiPartRequest mulitPartRequest = new MultiPartRequest(reqUrl, responseOkOld, responseNotOk, files, postParams) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (header != null)
                    return header;

                return Utils.getApiRequestHeader(context);
            }
        };

        mulitPartRequest.setShouldCache(shouldCacheTheResponse);
        if (Utils.isInternetConnected(context)) {
            QuavodorApplication.getInstance().addToRequestQueue(mulitPartRequest, REQUEST_TAG);
        } else {
            if (OfflineUtils.isValidOfflineUser && SharedPrefUtils.getSwitchMode()) {
                onApiResponseListener.onInternalServerError("Please go online to access this feature", REQUEST_TAG);
            } else {
                onApiResponseListener.onInternalServerError("No Internet Access! Please check your network settings and try again.", REQUEST_TAG);
            }
        }

    }

    /**
     * Cancels through the application's shared queue by tag, so requests queued by other
     * WebService instances with the same tag are cancelled too.
     */
    @Override
    public void cancelRequestByTag(String REQUEST_TAG) {

        QuavodorApplication.getInstance().cancelPendingRequests(REQUEST_TAG);
    }

    /**
     * These values are used only for the "method type" analytics attribute.
     */
    private interface METHOD_TYPE {

        String GET = "get";
        String POST = "post";
        String PUT = "put";
        String UPLOAD_FILE = "upload file";

    }

    /**
     * Checks for Session Expired data
     */
    private boolean isSessionExpired(String responseString) throws JSONException {

        // Clears the flag when it is read, so the bypass applies to exactly one response.
        if (bypassSessionCheck) {
            bypassSessionCheck = false;
            return false;
        }

        // optInt returns 0 when "status" is missing, so {"error":{...}} with no status still
        // reaches the code check. getJSONObject throws JSONException if "error" is not an object.
        JSONObject responseJson = new JSONObject(responseString);
        if (responseJson.optInt("status") == 0 && responseJson.has("error")) {
            return validateResponseCode(responseJson.getJSONObject("error"));
        }

        return false;
    }

    /**
     * Validates Response codes for some special pre define codes
     */
    private boolean validateResponseCode(JSONObject jsonObject) {

        // A missing or non-numeric code gives 0. That is not one of the listed values, so the
        // result is false.
        int responseCode = jsonObject.optInt("code");

        // Response codes treated as an expired session
        if (responseCode == 1475
                || responseCode == 1527
                || responseCode == 10002
                || responseCode == 140011) {

            return true;
        }
        return false;
    }

    /**
     * Posts to the main looper so the listener runs on the main thread, whichever thread reports
     * the failure.
     */
    @Override
    public void onApiParsingException(final JSONException e) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onApiResponseListener.onAPIParsingException(e, requestTag);
            }
        });

    }


    /**
     * Reports failure as a null response, the same way as the catch blocks in the success
     * listeners, and also on the main thread.
     */
    @Override
    public void onException() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onApiResponseListener.onAPIResponse(null, requestTag);
            }
        });

    }

    /**
     * Takes effect only for requests built after this call.
     */
    public void setShouldCacheTheResponse(boolean shouldCacheTheResponse) {
        this.shouldCacheTheResponse = shouldCacheTheResponse;
    }

}
