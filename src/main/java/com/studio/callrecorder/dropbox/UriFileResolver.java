/*
 * Gives direct file access only for file-scheme Uris; content Uris, Uris without a path and null
 * all yield null. The Context is not used.
 */
package com.studio.callrecorder.dropbox;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Maps a file:// Uri to its local file. Returns null for any other Uri, so the caller copies the
 * content instead.
 */
public class UriFileResolver {

    public static File resolveFile(Context context, Uri uri) {
        if (uri != null && "file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }
}
