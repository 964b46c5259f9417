/*
 * Holds one saved call recording as a mutable entity: contact name and number, the audio file's
 * path, name and size text, a note, duration and creation values, and five flags. RecordDao writes
 * it column by column and reads it back, using the fifteen-argument constructor to load a row and
 * the setters to refill one. Any field added here therefore also needs a column, a binding and a
 * cursor read there. Strings start as empty text, but loading a row whose text column is NULL
 * leaves that field null.
 */
package com.studio.callrecorder.data.models;

public class CallRecord {
    /**
     * Null until the record is inserted; RecordDao.hasId treats null as not yet stored, and the
     * insert writes the new row id back here.
     */
    private Long id;
    private String name = "";
    private String phoneNumber = "";
    /**
     * Stored in a NOT NULL UNIQUE column, so two records cannot share a path and a null path
     * cannot be saved.
     */
    private String path = "";
    private String fileName = "";
    /**
     * Kept as text, not a number, and stored as-is.
     */
    private String size = "";
    private String contactThumbUri = "";
    private String note = "";
    private long duration = 0;
    private long created = 0;

    private boolean isExcludeCall = false;
    private boolean isImportantCall = false;
    /**
     * Incoming and outgoing are two independent flags, each stored in its own column.
     */
    private boolean isIncomingCall = false;
    private boolean isOutgoingCall = false;
    private boolean isEditorRecord = false;

    public CallRecord() {

    }

    /**
     * Sets every field as given, null strings included; RecordDao uses it to build an entity from
     * a cursor row in column order.
     */
    public CallRecord(Long id, String name, String phoneNumber, String path,
                      String fileName, String size, String contactThumbUri,
                      String note, long duration, long created, boolean isExcludeCall,
                      boolean isImportantCall, boolean isIncomingCall, boolean isOutgoingCall,
                      boolean isEditorRecord) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.path = path;
        this.fileName = fileName;
        this.size = size;
        this.contactThumbUri = contactThumbUri;
        this.note = note;
        this.duration = duration;
        this.created = created;

        this.isExcludeCall = isExcludeCall;
        this.isImportantCall = isImportantCall;
        this.isIncomingCall = isIncomingCall;
        this.isOutgoingCall = isOutgoingCall;
        this.isEditorRecord = isEditorRecord;
    }

    /**
     * Leaves id null, so the record counts as new, and keeps the defaults for phone number,
     * thumbnail, note and all flags.
     */
    public CallRecord(String name,
                      String fileName, String path, String size,
                      long duration, long created) {
        this.name = name;
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.created = created;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContactThumbUri() {
        return contactThumbUri;
    }

    public void setContactThumbUri(String contactThumbUri) {
        this.contactThumbUri = contactThumbUri;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isExcludeCall() {
        return isExcludeCall;
    }

    public void setExcludeCall(boolean excludeCall) {
        isExcludeCall = excludeCall;
    }

    public boolean isImportantCall() {
        return isImportantCall;
    }

    public void setImportantCall(boolean importantCall) {
        isImportantCall = importantCall;
    }

    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        isIncomingCall = incomingCall;
    }

    public boolean isOutgoingCall() {
        return isOutgoingCall;
    }

    public void setOutgoingCall(boolean outgoingCall) {
        isOutgoingCall = outgoingCall;
    }

    public boolean isEditorRecord() {
        return isEditorRecord;
    }

    public void setEditorRecord(boolean editorRecord) {
        isEditorRecord = editorRecord;
    }

    /**
     * The short names below return the same fields as the getters above; RecordDao's bindValues
     * reads the flags through these.
     */
    public boolean isExcluded() {
        return isExcludeCall;
    }

    public boolean isImportant() {
        return isImportantCall;
    }

    public boolean isIncoming() {
        return isIncomingCall;
    }

    public boolean isOutgoing() {
        return isOutgoingCall;
    }

    public boolean isEditor() {
        return isEditorRecord;
    }
}
