// Stand-in for WebEngage's PushNotificationData (com.webengage.sdk.android.actions.render.PushNotificationData): one push built from a data payload.
package com.webengage.sdk.android.actions.render;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public class PushNotificationData {

    /** Payload keys the stand-in reads itself; every other entry goes into the custom data. */
    public static final String KEY_EXPERIMENT_ID = "experimentId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    private final String experimentId;
    private final String title;
    private final String contentText;
    private final Bundle customData = new Bundle();
    private Uri sound;
    private boolean vibrateFlag;
    private int accentColor;
    private int smallIcon;
    private Bitmap largerIcon;
    private boolean shouldRender = true;

    /**
     * Reads flat title, message and experimentId keys; the SDK parses its own nested push payload
     * and fills style, buttons and images, which here stay unset until a setter is called.
     */
    public PushNotificationData(Map<String, String> payload) {
        experimentId = payload.get(KEY_EXPERIMENT_ID);
        title = payload.get(KEY_TITLE);
        contentText = payload.get(KEY_MESSAGE);
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            if (!KEY_EXPERIMENT_ID.equals(entry.getKey()) && !KEY_TITLE.equals(entry.getKey())
                    && !KEY_MESSAGE.equals(entry.getKey())) {
                customData.putString(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getExperimentId() {
        return experimentId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public Bundle getCustomData() {
        return customData;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public Uri getSound() {
        return sound;
    }

    public void setVibrateFlag(boolean vibrateFlag) {
        this.vibrateFlag = vibrateFlag;
    }

    public boolean getVibrateFlag() {
        return vibrateFlag;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setLargerIcon(Bitmap largerIcon) {
        this.largerIcon = largerIcon;
    }

    public Bitmap getLargerIcon() {
        return largerIcon;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }

    public boolean getShouldRender() {
        return shouldRender;
    }
}
