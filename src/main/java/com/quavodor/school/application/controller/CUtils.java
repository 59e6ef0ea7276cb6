package com.quavodor.school.application.controller;

import android.text.TextUtils;

import com.quavodor.school.modules.mnOffline.model.manager.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Access to the offline content files on the device. The files are read exactly as they are
 * stored; the key and temp folders that callers pass along are not needed for that.
 */
public class CUtils {

    private static volatile CUtils instance;

    private CUtils() {
    }

    public static CUtils getInstance() {
        if (instance == null) {
            synchronized (CUtils.class) {
                if (instance == null) {
                    instance = new CUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The text of an offline content file, or null when the user is not a valid offline user
     * ("true" in validUser) or the file cannot be read.
     */
    public String dF(String filePath, String validUser, String key, String tempDir, String tempPdfDir) {
        if (!Boolean.parseBoolean(validUser) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String dF(String filePath, boolean validUser, String key, String tempDir, String tempPdfDir) {
        return dF(filePath, String.valueOf(validUser), key, tempDir, tempPdfDir);
    }

    /**
     * Copies a stored media file (image, video, PDF) into the offline temp folder under the last
     * part of name, without the MNPOC suffix, and returns the copy's path. Null when the stored file
     * is missing or the copy fails. FileManager.clearFolder empties the temp folder.
     */
    public String dMf(String storedPath, String name) {
        if (TextUtils.isEmpty(storedPath) || TextUtils.isEmpty(name) || !new File(storedPath).isFile()) {
            return null;
        }
        String fileName = new File(name).getName().replace(FileManager.FileType.MNPOC, "");
        File tempDir = new File(FileManager.getInstance().getTempDir());
        if (!tempDir.isDirectory() && !tempDir.mkdirs()) {
            return null;
        }
        File target = new File(tempDir, fileName);
        try (InputStream in = new FileInputStream(storedPath); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lower-case hexadecimal MD5 of the text, as user ids are recorded in the offline key files.
     */
    public String mnMdN(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
