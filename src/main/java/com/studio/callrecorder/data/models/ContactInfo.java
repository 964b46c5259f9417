/*
 * Carries a contact's name, phone number and thumbnail URI text as set by the constructor; number
 * and thumbnail can be replaced later, the name cannot.
 */
package com.studio.callrecorder.data.models;

public class ContactInfo {
    private String name = "";
    private String phoneNumber = "";
    private String thumbUri = "";

    /**
     * Stores the arguments as given, so a null argument replaces the empty-text default.
     */
    public ContactInfo(String name, String phoneNumber, String thumbUri){
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.thumbUri = thumbUri;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(String thumbUri) {
        this.thumbUri = thumbUri;
    }
}
