package com.quavodor.school.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.utilities.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls for code that runs off the main thread. They share the app's session cookies
 * and send the usual API headers. Each returns null when the request fails.
 */
public class HttpUtils {

    /**
     * Told, on the main thread, when a reply says that the session has expired.
     */
    public static LogoutListener logoutListener;

    public static String executeHttpGet(String url) {
        return execute(new HttpGet(url));
    }

    public static String executeHttpPost(String url, List<NameValuePair> params) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return execute(post);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String executeHttpPostJson(String url, String json) {
        HttpPost post = new HttpPost(url);
        StringEntity entity = new StringEntity(json, StandardCharsets.UTF_8);
        entity.setContentType("application/json");
        post.setEntity(entity);
        return execute(post);
    }

    public static Bitmap getBitmapFroUrlm(String url) {
        try {
            HttpResponse response = QuavodorApplication.getInstance().getDefaultHttpClient()
                    .execute(prepare(new HttpGet(url)), sessionContext());
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            try (InputStream in = entity.getContent()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String execute(HttpRequestBase request) {
        try {
            HttpResponse response = QuavodorApplication.getInstance().getDefaultHttpClient()
                    .execute(prepare(request), sessionContext());
            HttpEntity entity = response.getEntity();
            String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            if (body != null && isSessionExpired(body))
                notifyLogout();
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpRequestBase prepare(HttpRequestBase request) {
        Context context = QuavodorApplication.getInstance().getApplicationContext();
        for (Map.Entry<String, String> header : Utils.getApiRequestHeader(context).entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        return request;
    }

    private static HttpContext sessionContext() {
        HttpContext context = new BasicHttpContext();
        if (QuavodorApplication.getInstance().cookieStore != null)
            context.setAttribute(ClientContext.COOKIE_STORE, QuavodorApplication.getInstance().cookieStore);
        return context;
    }

    /**
     * Same rule as the API requests: status 0 with one of the session error codes.
     */
    private static boolean isSessionExpired(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status") != 0)
                return false;
            JSONObject error = json.optJSONObject("error");
            if (error == null)
                return false;
            int code = error.optInt("code");
            return code == 1475 || code == 1527 || code == 10002 || code == 140011;
        } catch (Exception e) {
            return false;
        }
    }

    private static void notifyLogout() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LogoutListener listener = logoutListener;
                if (listener != null)
                    listener.logout();
            }
        });
    }
}
