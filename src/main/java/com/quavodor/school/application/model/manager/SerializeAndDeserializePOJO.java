/*
 * Each key maps to one file with exactly that name in the app's files folder. A save overwrites
 * that file, a load returns null when the file is absent, and a clean deletes it.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;

import com.quavodor.school.application.model.data.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores each AppData by Java serialization in a file named by its key in the app's files folder.
 */
class SerializeAndDeserializePOJO implements SerializeAndDeserializePOJORules {

    private File getFile(Context cxt, String requestKey) {
        // The key is used as the file name unchanged, so two keys share data only if they are
        // equal strings.
        return new File(cxt.getFilesDir(), requestKey);
    }

    @Override
    public AppData getDeSerializedBeanObject(Context cxt, String requestKey) throws IOException {
        File file = getFile(cxt, requestKey);
        if (!file.exists())
            return null;
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // A stored class that has changed since it was saved makes readObject throw
            // InvalidClassException, an IOException that passes straight to the caller.
            return (AppData) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            // A missing class, or a stored object that is not an AppData, also becomes an
            // IOException, so callers deal with one exception type.
            throw new IOException("Unreadable serialized data in " + file.getName(), e);
        }
    }

    @Override
    public void saveSerializedBeanObject(Context cxt, String requestKey, AppData requestStatusBO) throws IOException {
        // FileOutputStream truncates any existing file first, so a save replaces the previous
        // object; a write that fails midway can leave a partial file that a later load rejects
        // with an IOException.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(cxt, requestKey)))) {
            out.writeObject(requestStatusBO);
        }
    }

    @Override
    public boolean cleanSerializedFile(Context cxt, String requestKey) {
        // Returns false when no file existed for the key or it could not be deleted.
        return getFile(cxt, requestKey).delete();
    }
}
