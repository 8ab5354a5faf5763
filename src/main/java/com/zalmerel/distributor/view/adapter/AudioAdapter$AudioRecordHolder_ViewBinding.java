/*
 * Wires an AudioAdapter.AudioRecordHolder to the views of its row and later lets them go. The
 * constructor looks up each child view by resource id and stores it in the holder's
 * package-visible field. Utils.findRequiredView and findRequiredViewAsType fail if a view is
 * missing or has another type. unbind clears the same fields so the holder no longer refers to the
 * row's views.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class AudioAdapter$AudioRecordHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets this to null, and the check in unbind uses that null to tell
   * that the bindings are already cleared.
   */
  private AudioAdapter.AudioRecordHolder target;

  @UiThread
  public AudioAdapter$AudioRecordHolder_ViewBinding(AudioAdapter.AudioRecordHolder target,
      View source) {
    this.target = target;

    target.txtTitleAudioRecord = Utils.findRequiredViewAsType(source, R.id.txtTitleAudioRecord, "field 'txtTitleAudioRecord'", TextView.class);
    // Play and pause are looked up as plain View, so the layout may use any widget type for them.
    target.mPlayMedia = Utils.findRequiredView(source, R.id.play, "field 'mPlayMedia'");
    target.mPauseMedia = Utils.findRequiredView(source, R.id.pause, "field 'mPauseMedia'");
    target.mMediaSeekBar = Utils.findRequiredViewAsType(source, R.id.media_seekbar, "field 'mMediaSeekBar'", SeekBar.class);
    target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'mTotalTime'", TextView.class);
    target.btnMenuContextual = Utils.findRequiredViewAsType(source, R.id.btnMenuContextual, "field 'btnMenuContextual'", RelativeLayout.class);
    target.txtOtherMessage = Utils.findRequiredViewAsType(source, R.id.txtOtherMessage, "field 'txtOtherMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.AudioRecordHolder target = this.target;
    // A second call to unbind throws here instead of clearing the holder's fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitleAudioRecord = null;
    target.mPlayMedia = null;
    target.mPauseMedia = null;
    target.mMediaSeekBar = null;
    target.mRunTime = null;
    target.mTotalTime = null;
    target.btnMenuContextual = null;
    target.txtOtherMessage = null;
  }
}
