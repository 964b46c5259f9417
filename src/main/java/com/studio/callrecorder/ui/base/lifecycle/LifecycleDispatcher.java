/*
 * Sends one lifecycle event to each LifecycleFrameLayout in a list by calling the matching
 * callback on each view in list order.
 */
package com.studio.callrecorder.ui.base.lifecycle;

import java.util.List;

public class LifecycleDispatcher {
    private List<LifecycleFrameLayout> views;

    public void dispatch(LifecycleEvent event) {
        // While the list is null, dispatch does nothing.
        if (this.views != null) {
            int i = 0;
            while (i < this.views.size()) {
                // The event is compared again for each view. The six branches match the six enum
                // values, so every event maps to exactly one callback.
                if (event == LifecycleEvent.ON_CREATE) {
                    this.views.get(i).onCreate();
                } else if (event == LifecycleEvent.ON_START) {
                    this.views.get(i).onStart();
                } else if (event == LifecycleEvent.ON_RESUME) {
                    this.views.get(i).onResume();
                } else if (event == LifecycleEvent.ON_PAUSE) {
                    this.views.get(i).onPause();
                } else if (event == LifecycleEvent.ON_STOP) {
                    this.views.get(i).onStop();
                } else if (event == LifecycleEvent.ON_DESTROY) {
                    this.views.get(i).onDestroy();
                }
                i++;
            }
        }
    }
}
