/*
 * Path constants for an app folder on external storage and its Editor subfolder, computed once.
 */
package com.studio.callrecorder.ads;

import android.os.Environment;

import java.io.File;

public interface StoragePaths {
    String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "CallRecorderX";
    String EDITOR_DIR = ROOT_DIR + File.separator + "Editor";
}
