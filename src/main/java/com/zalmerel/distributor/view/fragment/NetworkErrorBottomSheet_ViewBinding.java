/*
 * Finds NetworkErrorBottomSheet's close button in an inflated view and clears it on unbind, which
 * throws if run twice.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class NetworkErrorBottomSheet_ViewBinding implements Unbinder {
  private NetworkErrorBottomSheet target;

  @UiThread
  public NetworkErrorBottomSheet_ViewBinding(NetworkErrorBottomSheet target, View source) {
    this.target = target;

    // Throws with the field name in the message if btnClosed is missing or is not a Button.
    target.btnClosed = Utils.findRequiredViewAsType(source, R.id.btnClosed, "field 'btnClosed'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkErrorBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClosed = null;
  }
}
