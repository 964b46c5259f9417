/*
 * Lists the three cloud services, each carrying a display-style label string.
 */
package com.studio.callrecorder.ui.cloud;

public enum CloudProvider {
    GOOGLE_DRIVE("Google_Drive"),
    DROPBOX("Dropbox"),
    ONE_DRIVE("One_Drive");

    protected String label;

    CloudProvider(String label) {
        this.label = label;
    }
}
