package com.quavodor.school.modules.user.controller.lazzyLoader;

import android.content.Context;

import java.io.File;

/**
 * Keeps the activity pictures of a list in a folder of the app's cache, which it creates.
 */
public class ImageLoader {

    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "activity_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
