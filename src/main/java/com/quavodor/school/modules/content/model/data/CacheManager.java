/*
 * Keeps per-user file caches of three content kinds as text files under a private app directory,
 * with each kind's most-recently-used order of file names stored through SharedPrefUtils.
 * createCache must run first, then setUpUserDirectories, before any get or add call, because those
 * calls build files from the directory fields these two set. A lookup reads a file only if its
 * name is in the stored order, then moves the name to the front and saves the order. An add writes
 * the file and puts its name at the front; once the kind's limit is reached (5 for study material,
 * 10 for the other two), the last name in the order is dropped and its file deleted.
 */
package com.quavodor.school.modules.content.model.data;

import android.content.Context;

import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    /**
     * Prefix and separator used by getCacheFileName; changing them means lookups build names that
     * no longer match those already in the stored orders, so existing entries are missed.
     */
    private static final String CACHE_TAG = "cache";
    private static final String CACHE_TAG_SEPARATOR = "-";
    /**
     * userDir and the three kind folders below it are set by setUpUserDirectories, and rootUserDir
     * by createCache; each stays null until its method has run.
     */
    private File userDir;
    private File rootUserDir;
    private File revNoteDir;
    private File studyMaterialDir;
    private File ncertDir;
    
    /**
     * sets up user directory the directory contains individual user
     * directories for caching
     *
     * @param context
     */
    public void createCache(Context context) {
        // getDir returns the named directory, creating it when absent; MODE_PRIVATE keeps it in
        // the app's private storage.
        rootUserDir = context.getDir("userDir", Context.MODE_PRIVATE);
    }

    /**
     * sets up directory for each user inside the user directory
     *
     * @param userId
     */
    public void setUpUserDirectories(int userId) {
        // The user id becomes the folder name, e.g. id 7 gives a folder named 7 under rootUserDir.
        // mkdir makes one level only and its result is ignored, so userDir has to be made before
        // its three subfolders.
        userDir = new File(rootUserDir, "" + userId);
        userDir.mkdir();
        studyMaterialDir = new File(userDir, "smDir");
        studyMaterialDir.mkdir();
        revNoteDir = new File(userDir, "revDir");
        revNoteDir.mkdir();
        ncertDir = new File(userDir, "ncertDir");
        ncertDir.mkdir();
    }

    public String getStudyMaterialContent(Context context, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        List<String> smCache = SharedPrefUtils.getStudyMaterialCacheOrder();
        // A name missing from the stored order counts as a miss and returns null, even if a file
        // with that name is still on disk.
        if (smCache.contains(fileName)) {
            File cacheFile = new File(studyMaterialDir, fileName);
            String smContent = FileUtils.getFileAsString(cacheFile);
            // A hit moves the name to the front; the name is already listed, so nothing is
            // evicted, and the new order is saved for the next call.
            smCache = getUpdateCacheOrder(fileName, smCache, 5, studyMaterialDir);
            SharedPrefUtils.putStudyMaterialCacheOrder(smCache);
            return smContent;
        }
        return null;
    }

    public String getNcertContent(Context context, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        List<String> ncertCache = SharedPrefUtils.getNcertCacheOrder();
        if (ncertCache.contains(fileName)) {
            File cacheFile = new File(ncertDir, fileName);
            String ncertContent = FileUtils.getFileAsString(cacheFile);
            ncertCache = getUpdateCacheOrder(fileName, ncertCache, 10, ncertDir);
            SharedPrefUtils.putNcertCacheOrder(ncertCache);
            return ncertContent;
        }
        return null;

    }

    public void addToNcertCache(Context context, String ncertContent, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        File cacheFile = new File(ncertDir, fileName);
        List<String> ncertCache = SharedPrefUtils.getNcertCacheOrder();
        // On a write failure addToCache hands back the order it was given, so the saved order
        // stays as it was.
        ncertCache = addToCache(context, ncertContent, fileName, cacheFile, ncertDir, ncertCache, 10);
        SharedPrefUtils.putNcertCacheOrder(ncertCache);
    }

    public String getRevNoteContent(Context context, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        List<String> revCache = SharedPrefUtils.getRevNoteCacheOrder();
        if (revCache.contains(fileName)) {
            File cacheFile = new File(revNoteDir, fileName);
            String revContent = FileUtils.getFileAsString(cacheFile);
            revCache = getUpdateCacheOrder(fileName, revCache, 10, revNoteDir);
            SharedPrefUtils.putRevNoteCacheOrder(revCache);
            return revContent;
        }
        return null;
    }

    public void addToStudyMaterialCache(Context context, String smContent, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        File cacheFile = new File(studyMaterialDir, fileName);
        List<String> smCache = SharedPrefUtils.getStudyMaterialCacheOrder();
        smCache = addToCache(context, smContent, fileName, cacheFile, studyMaterialDir, smCache, 5);
        SharedPrefUtils.putStudyMaterialCacheOrder(smCache);
    }

    public void addToRevNoteCache(Context context, String revContent, Integer subjectId, Integer textbookId, Integer chapterId) {
        String fileName = getCacheFileName(subjectId, textbookId, chapterId);
        File cacheFile = new File(revNoteDir, fileName);
        List<String> revCache = SharedPrefUtils.getRevNoteCacheOrder();
        revCache = addToCache(context, revContent, fileName, cacheFile, revNoteDir, revCache, 10);
        SharedPrefUtils.putRevNoteCacheOrder(revCache);
    }

    /**
     * Shared by all three add methods despite the study-material parameter names:
     * studyMaterialCacheFile is the target file, userDir the kind's folder used for eviction,
     * smCache the current order. The file is overwritten whole with content.getBytes(), which uses
     * the platform default charset; a null content throws NullPointerException, which these
     * catches do not handle.
     */
    private List<String> addToCache(Context context, String content, String fileName, File studyMaterialCacheFile, File userDir, List<String> smCache, int cacheSize) {

        try {
            FileOutputStream fileOutput = new FileOutputStream(studyMaterialCacheFile);
            try {
                fileOutput.write(content.getBytes());
            } finally {
                fileOutput.close();
            }
            // Reached only after a successful write and close, so a name enters the order only
            // once its file has been written.
            smCache = getUpdateCacheOrder(fileName, smCache, cacheSize, userDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return smCache;
    }

    private String getCacheFileName(Integer subjectId, Integer textbookId, Integer chapterId) {
        // For example, subject 9, textbook 3 and chapter 42 give "cache-9-3-42". A null id appears
        // as "null" in the name.
        return (CACHE_TAG + CACHE_TAG_SEPARATOR + subjectId + CACHE_TAG_SEPARATOR + textbookId + CACHE_TAG_SEPARATOR + chapterId);
    }

    // Puts newFile at the front of the order; when the limit is reached the last entry and its file are dropped.
    private List<String> getUpdateCacheOrder(String newFile, List<String> cacheOrder, int rangeLimit, File userDir) {
        List<String> updatedCacheOrder = new ArrayList<String>();
        // A null or empty newFile skips everything and returns an empty list, which the caller
        // would then save as the whole order.
        if (newFile != null && newFile.length() != 0) {
            updatedCacheOrder.add(newFile);
            if (cacheOrder == null || cacheOrder.isEmpty()) {
                return updatedCacheOrder;
            } else {
                // Already listed: the name moves to the front and the rest keep their order, e.g.
                // [a, b, c] with b gives [b, a, c]; the size is unchanged, so nothing is evicted.
                if (cacheOrder.contains(newFile)) {
                    for (int i = 0; i < cacheOrder.size(); i++) {
                        if (!newFile.equals(cacheOrder.get(i))) {
                            updatedCacheOrder.add(cacheOrder.get(i));
                        }
                    }
                    return updatedCacheOrder;
                } else {
                    // Room left: e.g. limit 5, [a, b, c] and new d give [d, a, b, c].
                    if (cacheOrder.size() < rangeLimit) {
                        updatedCacheOrder.addAll(cacheOrder);
                        return updatedCacheOrder;
                    } else {
                        // Full: the last name is treated as least recently used, its file is
                        // deleted from userDir and the name dropped, e.g. limit 5, [a, b, c, d, e]
                        // and new f give [f, a, b, c, d] and delete file e. Only one entry is
                        // dropped per call, so an order already above the limit stays above it.
                        File removeFile = new File(userDir, cacheOrder.get(cacheOrder.size() - 1));
                        if (removeFile.exists()) {
                            removeFile.delete();
                        }
                        for (int i = 0; i < cacheOrder.size() - 1; i++) {
                            updatedCacheOrder.add(cacheOrder.get(i));
                        }
                    }
                }
            }
        }
        return updatedCacheOrder;
    }
}
