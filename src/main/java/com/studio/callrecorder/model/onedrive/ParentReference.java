/*
 * Holds a parent path string, which OneDriveListTask turns into a folder path.
 */
package com.studio.callrecorder.model.onedrive;

public class ParentReference {

    public String path;
}
