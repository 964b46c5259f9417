/*
 * Lists the kinds of change an event payload can announce.
 */
package com.studio.callrecorder.event;

public enum EventType {
    RECORD_UPDATED,
    RECORD_LIST_CHANGED,
    WHITE_LIST_CHANGED,
    BLACK_LIST_CHANGED,
    LANGUAGE_CHANGED
}
