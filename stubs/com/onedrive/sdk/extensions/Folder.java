// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the folder facet; an item that carries one is a folder.
package com.onedrive.sdk.extensions;

public class Folder {
}
