// Stand-in for the maker's media-scan utility (MediaScanHelperHolder), which is not served; only the members the app calls.
package com.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanHelperHolder {

    /**
     * Asks the media scanner to scan every file directly inside folderPath.
     */
    public static void scanFolder(Context context, String folderPath) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) return;
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) paths.add(file.getAbsolutePath());
        }
        if (paths.isEmpty()) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
    }
}
