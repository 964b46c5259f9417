/*
 * Two static banner view slots that any code can read or replace.
 */
package com.studio.callrecorder.ads;

import com.google.android.gms.ads.AdView;

public class AdHolder {
    public static AdView firstBanner;
    public static AdView secondBanner;
}
