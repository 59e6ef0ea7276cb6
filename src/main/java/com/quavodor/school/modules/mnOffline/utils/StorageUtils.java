package com.quavodor.school.modules.mnOffline.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes mounted on the device (internal shared storage, SD cards, USB
 * drives), where offline content may have been copied.
 */
public class StorageUtils {

    public static class StorageInfo {

        public final String path;
        public final boolean readonly;
        public final boolean removable;

        StorageInfo(String path, boolean readonly, boolean removable) {
            this.path = path;
            this.readonly = readonly;
            this.removable = removable;
        }
    }

    /**
     * The primary shared storage first, then every other volume that the app can see, each once.
     * A volume's root is its app folder cut at "/Android", for example
     * "/storage/1A2B-3C4D/Android/data/<package>/files" gives "/storage/1A2B-3C4D".
     */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<>();
        List<String> paths = new ArrayList<>();

        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(primary.getPath());
            list.add(new StorageInfo(primary.getPath(), false, Environment.isExternalStorageRemovable()));
        }

        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File appDir : appDirs) {
                if (appDir == null) {
                    continue;
                }
                String root = appDir.getPath().split("/Android")[0];
                if (!paths.contains(root) && new File(root).exists()) {
                    paths.add(root);
                    list.add(new StorageInfo(root, !new File(root).canWrite(), true));
                }
            }
        }

        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String root : secondary.split(File.pathSeparator)) {
                if (!TextUtils.isEmpty(root) && !paths.contains(root) && new File(root).exists()) {
                    paths.add(root);
                    list.add(new StorageInfo(root, !new File(root).canWrite(), true));
                }
            }
        }
        return list;
    }
}
