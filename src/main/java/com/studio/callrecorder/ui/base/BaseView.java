/*
 * Marks views for this app's MVP layer; it adds nothing to MvpView.
 */
package com.studio.callrecorder.ui.base;

public interface BaseView extends MvpView {
}
