/*
 * Deletes depth first: children go before their folder, since a folder must be empty before it can
 * be deleted.
 */
package com.zalderen.truewear.helper;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFiles(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; failures of delete are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
