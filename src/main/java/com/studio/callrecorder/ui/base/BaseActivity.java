/*
 * Wraps each screen's context with the saved locale on attach and reapplies it on configuration
 * changes, plays a slide-in transition on create, and hides the soft keyboard when a tap ends
 * outside a focused EditText. At most one loading dialog and one message dialog exist at a time,
 * and both are dismissed and dropped in onDestroy. Each lifecycle callback calls dispatchLifecycle
 * after its super call, except onDestroy, which dispatches before it. BaseFragment calls
 * onFragmentAttached and uses the loading and message dialogs kept here.
 */
package com.studio.callrecorder.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.utils.AppLogger;
import com.storevn.callrecorderx.R;
import com.studio.callrecorder.common.AppUtils;
import com.studio.callrecorder.ui.base.lifecycle.LifecycleDispatcher;
import com.studio.callrecorder.ui.base.lifecycle.LifecycleEvent;
import com.studio.callrecorder.util.LocaleWrapper;

/**
 * Shared base for activities: applies the saved locale, plays the slide transition, keeps one
 * loading and one message dialog, and forwards lifecycle events to lifecycleDispatcher.
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements BaseView {
    private com.afollestad.materialdialogs.MaterialDialog loadingDialog;
    private com.afollestad.materialdialogs.MaterialDialog messageDialog;
    private LifecycleDispatcher lifecycleDispatcher;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied so a configuration change does not drop the saved locale.
        LocaleWrapper.applySavedLocale(this);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Resources of this activity resolve against the context LocaleWrapper returns.
        super.attachBaseContext(LocaleWrapper.applySavedLocale(context));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {
            View focusedBefore = getCurrentFocus();
            // The event is dispatched first, so focusedAfter is the view that has focus after the tap.
            boolean handled = super.dispatchTouchEvent(ev);

            // Only a tap that began with an EditText focused can hide the keyboard.
            if (focusedBefore instanceof EditText) {
                // With no focus left after the tap, the EditText that had it is measured instead.
                View focusedAfter = getCurrentFocus() != null ? getCurrentFocus() : focusedBefore;
                int screenCoords[] = new int[2];
                focusedAfter.getLocationOnScreen(screenCoords);
                // Turns the raw screen point into the view's parent coordinates. Example: a view
                // with left 20 drawn at screen x 100, tapped at raw x 50, gives 50 + 20 - 100 =
                // -30, left of 20, so the keyboard is hidden.
                float x = ev.getRawX() + focusedAfter.getLeft() - screenCoords[0];
                float y = ev.getRawY() + focusedAfter.getTop() - screenCoords[1];

                // Only the end of a gesture counts, so a gesture that ends inside the field keeps
                // the keyboard.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < focusedAfter.getLeft() || x >= focusedAfter.getRight()
                        || y < focusedAfter.getTop() || y > focusedAfter.getBottom())) {

                    try {
                        InputMethodManager inputManager = (InputMethodManager) this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Errors hiding the keyboard are ignored so the touch result is still
                        // returned.
                        inputManager.hideSoftInputFromWindow(focusedAfter.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                }
            }

            return handled;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during dispatch reports the event as not handled.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setSlideTransition();

        // The message dialog is built once here; showMessage relies on it existing.
        createMessageDialog();

    }


    private void createMessageDialog(){
        messageDialog = AppUtils.buildOkDialog(this);
    }

    public void showLoading() {
        // Hiding first keeps at most one loading dialog on screen.
        hideLoading();
        try {
            // Indeterminate progress dialog; build errors are logged and no dialog shows.
            loadingDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content(R.string.lbl_please_wait).progress(true,0).show();
        }catch (Exception ex){
            AppLogger.logException(ex);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showMessage(String errorMessage) {
        hideMessage();

        // A null or blank message only hides the current one.
        if(errorMessage == null || errorMessage.trim().isEmpty()) return;

        messageDialog.setContent(errorMessage);
        messageDialog.show();

    }

    public void hideMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        hideMessage();

        // Dropped after dismissal so the dialogs do not outlive the activity.
        messageDialog = null;
        loadingDialog = null;

        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        super.onDestroy();
    }

    private void dispatchLifecycle(LifecycleEvent event) {
        // Does nothing while lifecycleDispatcher is null.
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.dispatch(event);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setSlideTransition() {
        // The transition is only applied on Lollipop and newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        overridePendingTransition(R.anim.slide_in_from_right ,R.anim.fade_out);

    }

    /**
     * Hook called by BaseFragment.onAttach; empty here for subclasses to override.
     */
    public void onFragmentAttached() {

    }


    public Context getActivityContext() {
        return this;
    }


}
