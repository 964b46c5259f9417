/*
 * Carries one event: a fixed event type plus an optional call record that can be attached after
 * construction and stays null until set.
 */
package com.studio.callrecorder.event;

import com.studio.callrecorder.data.models.CallRecord;

public class EventPayload {

    private final EventType type; // Loại tin nhắn
    private CallRecord record;

    public EventPayload(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public void setRecord(CallRecord record) {
        this.record = record;
    }

    public CallRecord getRecord() {
        return record;
    }
}
