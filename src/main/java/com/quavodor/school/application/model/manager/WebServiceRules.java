package com.quavodor.school.application.model.manager;

import com.android.volley.Response;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.parser.ApiParser;

import java.io.File;
import java.util.Map;

/**
 * The requests a manager can send. A null header map means the default API headers.
 */
public interface WebServiceRules {

    void getData(String reqUrl, Map<String, String> header, String REQUEST_TAG);

    void putData(String reqUrl, Map<String, String> header, Map<String, String> putParams, String REQUEST_TAG);

    void postData(String reqUrl, Map<String, String> header, Map<String, String> postParams, String REQUEST_TAG);

    void uploadFiles(String reqUrl, Map<String, String> header, Map<String, String> postParams, Map<String, File> files, String REQUEST_TAG);

    void cancelRequestByTag(String REQUEST_TAG);

    /**
     * Hands the listeners of a request to a manager that answers it from local storage. Only such
     * managers override it.
     */
    default void setParams(String url, Response.Listener<AppData> responseListner,
                           Response.ErrorListener errorListner, ApiParser apiParser,
                           String requestTag, ParsingExceptionCallback parsingExceptionCallback) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not answer requests from local storage");
    }
}
