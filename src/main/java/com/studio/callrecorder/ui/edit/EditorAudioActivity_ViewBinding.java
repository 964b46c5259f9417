/*
 * Connects the editor layout to EditorAudioActivity: the constructor looks up each view by id,
 * casts it, stores it in the matching activity field and attaches a listener that forwards events
 * to an activity method. Every view that gets a listener is also kept in a private field, along
 * with the two text watchers, so that unbind() can detach them later. The binding is single use:
 * unbind() clears the activity's view fields and all listeners, and a second call throws. A
 * missing id or a view of the wrong type fails in the constructor, and the description string
 * names the field or method involved.
 */
package com.studio.callrecorder.ui.edit;

import android.annotation.SuppressLint;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.storevn.callrecorderx.R;
import com.studio.callrecorder.module_edit.MarkerView;
import com.studio.callrecorder.module_edit.WaveformView;

public class EditorAudioActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a repeated unbind is detected.
   */
  private EditorAudioActivity target;

  /**
   * This field and the ones below keep only views that had a listener attached, so unbind() can
   * remove exactly those listeners.
   */
  private View endTextView;

  /**
   * Kept because removeTextChangedListener() needs the same watcher instance that was added.
   */
  private TextWatcher endTextWatcher;

  private View playView;

  private View startTextView;

  private TextWatcher startTextWatcher;

  private View zoomInView;

  private View zoomOutView;

  private View playPreviewView;

  private View savePreviewView;

  private View trimView;

  private View middleView;

  private View duplicateView;

  private View seekbarView;

  private View ffwdView;

  private View rewView;

  private View endTimeBackView;

  private View startTimeBackView;

  private View startTimeAheadView;

  private View endTimeAheadView;

  /**
   * Suppresses the lint warning for the seek bar's touch listener, which never calls
   * performClick().
   */
  @SuppressLint("ClickableViewAccessibility")
  public EditorAudioActivity_ViewBinding(EditorAudioActivity target, View source) {
    this.target = target;

    View view;
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.endtext, "field 'mEndText' and method 'onEndTextChanged'");
    target.mEndText = Utils.castView(view, R.id.endtext, "field 'mEndText'", EditText.class);
    endTextView = view;
    // Only onTextChanged forwards to the activity; the before and after callbacks are left empty.
    // castParam hands the text on as an Editable, which is the type EditText text has.
    endTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEndTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onEndTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(endTextWatcher);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'onClick'");
    target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageButton.class);
    playView = view;
    // DebouncingOnClickListener ignores further clicks that arrive right after one has been
    // handled, so a quick double tap triggers the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The play, save-preview, fast-forward, rewind and four time-step buttons all call the
        // same onClick, so the activity must branch on the id of the clicked view.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.starttext, "field 'mStartText' and method 'onStartTextChanged'");
    target.mStartText = Utils.castView(view, R.id.starttext, "field 'mStartText'", EditText.class);
    startTextView = view;
    // Works like the end-text watcher and forwards only onTextChanged, to onStartTextChanged.
    startTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onStartTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onStartTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(startTextWatcher);
    // Views that need no listener are only looked up and stored; they are not kept here because
    // unbind() has nothing to detach from them.
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mWaveBgImage = Utils.findRequiredViewAsType(source, R.id.wave_background, "field 'mWaveBgImage'", ImageView.class);
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'onZoomIn'");
    target.mZoomInButton = Utils.castView(view, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
    zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomIn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'onZoomOut'");
    target.mZoomOutButton = Utils.castView(view, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomOut(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'onPlayPreview'");
    target.mPlayPreview = Utils.castView(view, R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
    playPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPreview(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_preview, "field 'mSavePreview' and method 'onClick'");
    target.mSavePreview = Utils.castView(view, R.id.btn_save_preview, "field 'mSavePreview'", ImageButton.class);
    savePreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.time_size_preview, "field 'mTimerPreview'", TextView.class);
    target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_current_preview, "field 'mTimerCurrentPreview'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'onTrim'");
    target.mTrim = Utils.castView(view, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
    trimView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrim(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'onMiddle'");
    target.mMiddle = Utils.castView(view, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
    middleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMiddle(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'onDuplicate'");
    target.mDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
    duplicateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDuplicate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.seekbar_preview, "field 'mSeekbar' and method 'onTouch'");
    target.mSeekbar = Utils.castView(view, R.id.seekbar_preview, "field 'mSeekbar'", SeekBar.class);
    seekbarView = view;
    // The activity's return value is passed through: true consumes the touch, and the SeekBar's
    // own drag handling then does not run; false leaves it to the SeekBar.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // These views have no activity field, so the local reference below is the only one kept for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'");
    ffwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rew, "method 'onClick'");
    rewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_back, "method 'onClick'");
    endTimeBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_back, "method 'onClick'");
    startTimeBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_ahead, "method 'onClick'");
    startTimeAheadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_ahead, "method 'onClick'");
    endTimeAheadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field is cleared before anything else, so a second call hits
    // the null check and throws instead of clearing fields twice.
    EditorAudioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields drops its references to the layout; any activity code
    // that reads these fields afterwards gets null.
    target.mAudioName = null;
    target.mEndText = null;
    target.mEndMarker = null;
    target.mToolbar = null;
    target.mInfo = null;
    target.mPlayButton = null;
    target.mStartText = null;
    target.mStartMarker = null;
    target.mWaveBgImage = null;
    target.mWaveformView = null;
    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.mPlayPreview = null;
    target.mSavePreview = null;
    target.mTimerPreview = null;
    target.mTimerCurrentPreview = null;
    target.mTrim = null;
    target.mMiddle = null;
    target.mDuplicate = null;
    target.mSeekbar = null;

    ((TextView) endTextView).removeTextChangedListener(endTextWatcher);
    endTextWatcher = null;
    endTextView = null;
    playView.setOnClickListener(null);
    playView = null;
    ((TextView) startTextView).removeTextChangedListener(startTextWatcher);
    startTextWatcher = null;
    startTextView = null;
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    playPreviewView.setOnClickListener(null);
    playPreviewView = null;
    savePreviewView.setOnClickListener(null);
    savePreviewView = null;
    trimView.setOnClickListener(null);
    trimView = null;
    middleView.setOnClickListener(null);
    middleView = null;
    duplicateView.setOnClickListener(null);
    duplicateView = null;
    // The seek bar had a touch listener, not a click listener, so the touch listener is the one
    // cleared here.
    seekbarView.setOnTouchListener(null);
    seekbarView = null;
    ffwdView.setOnClickListener(null);
    ffwdView = null;
    rewView.setOnClickListener(null);
    rewView = null;
    endTimeBackView.setOnClickListener(null);
    endTimeBackView = null;
    startTimeBackView.setOnClickListener(null);
    startTimeBackView = null;
    startTimeAheadView.setOnClickListener(null);
    startTimeAheadView = null;
    endTimeAheadView.setOnClickListener(null);
    endTimeAheadView = null;
  }
}
