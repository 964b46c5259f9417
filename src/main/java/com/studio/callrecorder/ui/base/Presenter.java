/*
 * Holds one view between attachView and detachView; getView returns null before attach and after
 * detach.
 */
package com.studio.callrecorder.ui.base;

public class Presenter<V extends MvpView>  {
	
	private V view;

	public void attachView(V view) {
	    this.view = view;
	}

	public void detachView() {
	    this.view = null;
	}

	public V getView() {
	    return view;
	}

}
