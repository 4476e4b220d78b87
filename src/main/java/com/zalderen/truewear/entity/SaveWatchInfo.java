/*
 * Persists one object per key with Java serialization, in a file named by the key inside the app's
 * private files folder; saving again overwrites that file.
 */
package com.zalderen.truewear.entity;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps one Serializable object per key in the app's private files (e.g. the last watch info).
 */
public class SaveWatchInfo {

    public static void saveObject(Context context, String key, Serializable object) {
        // Failures are only printed, so the caller cannot tell whether the save worked;
        // try-with-resources closes the stream either way.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The object saved under key, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns a plain Object that the caller must cast; a file written by a class that has
            // since changed incompatibly fails here and yields null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
