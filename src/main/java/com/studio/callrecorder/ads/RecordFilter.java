/*
 * Record list categories, each holding a readable label in a package-visible field.
 */
package com.studio.callrecorder.ads;

public enum RecordFilter {
    ALL("All"),
    INCOMING("Incoming"),
    OUTGOING("Outgoing"),
    IMPORTANT("Important"),
    EXCLUDE("Exclude"),
    EDITOR("Editor"),
    SEARCH("Search");

    protected String label;

    RecordFilter(String label) {
        this.label = label;
    }
}
