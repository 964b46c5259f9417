// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the SDK's log levels.
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Debug
}
