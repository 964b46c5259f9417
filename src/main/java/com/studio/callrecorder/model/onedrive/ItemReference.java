/*
 * Plain holder for drive and site id strings plus an IdentitySet.
 */
package com.studio.callrecorder.model.onedrive;

public class ItemReference {

    public String driveId = "";

    public String siteId = "";

    public IdentitySet identity;

}
