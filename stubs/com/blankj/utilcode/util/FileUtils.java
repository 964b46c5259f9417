// Stand-in for blankj utilcode's FileUtils (the served 1.30.7 needs AndroidX at run time); only the members the app calls.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {

    /**
     * The part of filePath after the last separator; "" for a null or blank path.
     */
    public static String getFileName(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) return "";
        int lastSep = filePath.lastIndexOf(File.separator);
        return lastSep == -1 ? filePath : filePath.substring(lastSep + 1);
    }
}
