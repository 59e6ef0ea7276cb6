/*
 * Volley calls parseNetworkResponse on a worker thread, and on success calls deliverResponse with
 * the parsed AppData on its delivery thread. Failures go to the error listener given to the base
 * Request. The ApiParser and the request tag decide which AppData the reply becomes.
 */
package com.quavodor.school.application.model.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.ParsingExceptionCallback;
import com.quavodor.school.application.model.parser.ApiParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * A Volley request whose reply is parsed into AppData by the given ApiParser on the network
 * thread. A reply that is not valid JSON is reported to the callback and then fails as a
 * ParseError.
 */
class AppDataRequest extends Request<AppData> {

    private final Response.Listener<AppData> listener;
    private final ApiParser apiParser;
    private final String requestTag;
    private final ParsingExceptionCallback parsingExceptionCallback;

    public AppDataRequest(int method, String url, Response.Listener<AppData> listener, Response.ErrorListener errorListener,
                          ApiParser apiParser, String requestTag, ParsingExceptionCallback parsingExceptionCallback) {
        super(method, url, errorListener);
        this.listener = listener;
        this.apiParser = apiParser;
        this.requestTag = requestTag;
        this.parsingExceptionCallback = parsingExceptionCallback;
    }

    @Override
    protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when none is named; for
            // example "application/json; charset=ISO-8859-1" is decoded as Latin-1.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform does not know falls back to the platform's default
            // charset.
            body = new String(response.data);
        }
        try {
            AppData appData = apiParser.parseApiResponse(body, requestTag);
            // The cache entry is built from the reply's cache headers, so Volley may answer a
            // later identical request from its cache.
            return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // The callback runs here on the worker thread, before Volley hands the ParseError to
            // the error listener, so the sender hears of a single failure by two paths. Only
            // JSONException is caught here.
            if (parsingExceptionCallback != null)
                parsingExceptionCallback.onApiParsingException(e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(AppData response) {
        // With no listener, a successful reply is dropped without notice.
        if (listener != null)
            listener.onResponse(response);
    }
}
