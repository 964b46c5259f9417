/*
 * View contract that adds an onCreate callback to BaseView for lifecycle-aware layouts.
 */
package com.studio.callrecorder.ui.base.lifecycle;

import com.studio.callrecorder.ui.base.BaseView;

public interface LifecycleFrameView  extends BaseView {
    void onCreate();
}
