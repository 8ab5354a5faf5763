/*
 * Fills AudioRecordBottomSheet's list and record-button fields from the inflated view, failing at
 * once if either id is missing or has another view type, and clears both fields again in unbind.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.widget.ButtonRecord;

public class AudioRecordBottomSheet_ViewBinding implements Unbinder {
  private AudioRecordBottomSheet target;

  @UiThread
  public AudioRecordBottomSheet_ViewBinding(AudioRecordBottomSheet target, View source) {
    this.target = target;

    target.recycleViewAudio = Utils.findRequiredViewAsType(source, R.id.recycleViewAudio, "field 'recycleViewAudio'", RecyclerView.class);
    target.fabRecord = Utils.findRequiredViewAsType(source, R.id.fabRecord, "field 'fabRecord'", ButtonRecord.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRecordBottomSheet target = this.target;
    // Clearing target makes unbind single-use: a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleViewAudio = null;
    target.fabRecord = null;
  }
}
