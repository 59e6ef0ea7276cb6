/*
 * Persists the HTTP client's cookies across restarts: the constructor loads every stored entry
 * into an in-memory map and drops expired ones, addCookie writes through to both the map and
 * SharedPreferences, and getCookies answers from the map alone. The map and the preferences use
 * the same key string, so a removal by key reaches both copies.
 */
package com.quavodor.school.application.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cookie store of the HTTP client that keeps its cookies in SharedPreferences, so a session
 * survives a restart. Each cookie is kept as Base64 of its Java serialization, keyed by name,
 * domain and path.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each stored value is decoded back into a Cookie, and a value that fails to decode is
        // left out of the map instead of failing the constructor.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null)
                cookies.put(entry.getKey(), cookie);
        }
        // This runs after loading, so cookies that expired while the app was closed are dropped
        // from memory and from the preferences.
        clearExpired(new Date());
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Name, domain and path together identify a cookie, so a later cookie with the same three
        // replaces the earlier one; for example, name a, domain d and path / give the key a|d|/.
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        // A cookie that arrives already expired is not stored; it deletes whatever was stored
        // under its key.
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        String encoded = encode(cookie);
        cookies.put(key, cookie);
        if (encoded != null)
            prefs.edit().putString(key, encoded).apply();
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        // Removing entries while iterating is allowed because the map is a ConcurrentHashMap; all
        // removals share one editor, which is applied only if something was removed.
        boolean cleared = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            if (entry.getValue().isExpired(date)) {
                cookies.remove(entry.getKey());
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        if (cleared)
            editor.apply();
        return cleared;
    }

    @Override
    public void clear() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private static String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cookie);
        } catch (IOException e) {
            // A cookie type that cannot be serialized is kept for this run only.
            return null;
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Cookie decode(String encoded) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return (Cookie) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            return null;
        }
    }
}
