/*
 * Holds a recording's name, phone number, path and size as passed to the constructor; only the
 * name and number have getters.
 */
package com.studio.callrecorder.data.models;

public class RecordInfo {
    private String name;
    private String phoneNumber;
    private String path;
    private String size;

    public RecordInfo(String name, String phoneNumber, String path, String size){
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
