/*
 * Six lifecycle stages that LifecycleDispatcher maps one-to-one onto view callbacks.
 */
package com.studio.callrecorder.ui.base.lifecycle;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
