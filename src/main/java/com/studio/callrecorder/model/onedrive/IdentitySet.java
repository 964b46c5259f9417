/*
 * Holds one UserIdentity; ItemReference uses it as its identity.
 */
package com.studio.callrecorder.model.onedrive;

public class IdentitySet {
    public UserIdentity user;
}
