// Stand-in for WebEngage's User (com.webengage.sdk.android.User): keeps the logged-in id, attributes and opt-ins; no server.
package com.webengage.sdk.android;

import com.webengage.sdk.android.utils.Gender;

import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class User {

    private String userId;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final Map<Channel, Boolean> optIns = new EnumMap<>(Channel.class);

    User() {
    }

    public synchronized void login(String cuid) {
        if (userId != null && !userId.equals(cuid)) {
            attributes.clear();
        }
        userId = cuid;
    }

    public synchronized void logout() {
        userId = null;
        attributes.clear();
    }

    public void setFirstName(String firstName) {
        put("we_first_name", firstName);
    }

    public void setLastName(String lastName) {
        put("we_last_name", lastName);
    }

    public void setEmail(String email) {
        put("we_email", email);
    }

    public void setPhoneNumber(String phoneNumber) {
        put("we_phone", phoneNumber);
    }

    public void setGender(Gender gender) {
        put("we_gender", gender);
    }

    public void setAttribute(String key, String value) {
        put(key, value);
    }

    public void setAttribute(String key, Number value) {
        put(key, value);
    }

    public void setAttribute(String key, Boolean value) {
        put(key, value);
    }

    public void setAttribute(String key, Date value) {
        put(key, value);
    }

    public synchronized void setOptIn(Channel channel, boolean optIn) {
        optIns.put(channel, optIn);
    }

    /**
     * Attributes are only held in memory here; the SDK also sends them to its server.
     */
    private synchronized void put(String key, Object value) {
        attributes.put(key, value);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, Object> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }

    public synchronized boolean isOptIn(Channel channel) {
        return Boolean.TRUE.equals(optIns.get(channel));
    }
}
