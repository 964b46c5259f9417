/*
 * Empty marker type; its presence on a DriveItem marks a folder.
 */
package com.studio.callrecorder.model.onedrive;

import java.io.Serializable;

public class FolderFacet implements Serializable {
}
