/*
 * Empty marker interface that bounds the view type a Presenter can hold.
 */
package com.studio.callrecorder.ui.base;

public interface MvpView {
}
