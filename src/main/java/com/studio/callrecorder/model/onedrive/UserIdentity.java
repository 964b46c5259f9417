/*
 * Holds only a user's display name string, null by default.
 */
package com.studio.callrecorder.model.onedrive;

public class UserIdentity {

    public String displayName;
}
