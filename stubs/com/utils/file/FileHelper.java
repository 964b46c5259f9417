// Stand-in for the maker's file utility (FileHelper), which is not served; only the members the app calls.
package com.utils.file;

import java.io.File;
import java.util.Locale;

public class FileHelper {

    public enum FileType {
        MUSIC(".amr", ".3gp", ".aac", ".mp4", ".m4a", ".mp3", ".wav", ".ogg");

        private final String[] extensions;

        FileType(String... extensions) {
            this.extensions = extensions;
        }

        boolean accept(File file) {
            if (!file.isFile()) return false;
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : extensions) {
                if (name.endsWith(extension)) return true;
            }
            return false;
        }
    }

    /**
     * The files of dir that match type, or null when dir does not exist or cannot be read.
     */
    public static File[] listFiles(String dir, final FileType type) {
        return new File(dir).listFiles(type::accept);
    }

    /**
     * A readable size, e.g. "512 B", "1.5 KB", "2.0 MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
