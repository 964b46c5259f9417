/*
 * Reads the title and artist tags of a media file once, in the constructor, and uses the file name
 * when the title is missing or empty. The Context is not used.
 */
package com.studio.callrecorder.module_edit;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * The title and artist tags of a recording. Without a title tag the title is the file name
 * without its extension.
 */
public class MediaMetadata {
    public String title;
    public String artist;

    public MediaMetadata(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // If the retriever cannot open the path, both tags stay null, so the title falls back
            // to the file name and artist remains null.
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException ignored) {
        } finally {
            // release runs in every case, so the retriever is freed even after a failed read.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (title == null || title.isEmpty()) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps names that start with a dot whole; e.g. call_01.m4a gives call_01,
            // .hidden stays .hidden, and notes stays notes.
            title = dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
