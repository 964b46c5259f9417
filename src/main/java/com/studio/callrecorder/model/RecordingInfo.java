package com.studio.callrecorder.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no serialVersionUID, so adding or removing fields breaks reading previously
 * serialized data.
 */
public class RecordingInfo implements Serializable {
    public String path = "";

    @Deprecated
    public String legacyValue;

    public List<String> conversationIds;

    public String callInfo = "";

    public int localNumber = -1;

    public String title = "";

    public String contactId = "";

    public String description = "";
}
