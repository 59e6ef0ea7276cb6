package com.quavodor.school.application.model.manager;

import android.content.Context;

import com.quavodor.school.application.model.data.AppData;

import java.io.IOException;

/**
 * Keeps an AppData on the device under a key, to be read back later.
 */
public interface SerializeAndDeserializePOJORules {

    /**
     * Returns null when nothing was saved under the key.
     */
    AppData getDeSerializedBeanObject(Context cxt, String requestKey) throws IOException;

    void saveSerializedBeanObject(Context cxt, String requestKey, AppData requestStatusBO) throws IOException;

    boolean cleanSerializedFile(Context cxt, String requestKey);
}
