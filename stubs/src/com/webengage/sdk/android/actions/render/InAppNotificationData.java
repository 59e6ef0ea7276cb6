// Stand-in for WebEngage's InAppNotificationData (com.webengage.sdk.android.actions.render.InAppNotificationData).
package com.webengage.sdk.android.actions.render;

import org.json.JSONObject;

public class InAppNotificationData {

    private final String variationId;
    private final JSONObject data;
    private boolean shouldRender = true;

    public InAppNotificationData(String variationId, JSONObject data) {
        this.variationId = variationId;
        this.data = data;
    }

    public String getVariationId() {
        return variationId;
    }

    public JSONObject getData() {
        return data;
    }

    public void setShouldRender(boolean shouldRender) {
        this.shouldRender = shouldRender;
    }

    public boolean shouldRender() {
        return shouldRender;
    }
}
