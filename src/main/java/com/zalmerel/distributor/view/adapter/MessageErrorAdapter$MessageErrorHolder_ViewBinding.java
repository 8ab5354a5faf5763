/*
 * Fills the message TextView of an error row holder from its item view by id. unbind clears that
 * field once; since it nulls the stored target first, calling it again throws.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MessageErrorAdapter$MessageErrorHolder_ViewBinding implements Unbinder {
  private MessageErrorAdapter.MessageErrorHolder target;

  @UiThread
  public MessageErrorAdapter$MessageErrorHolder_ViewBinding(
      MessageErrorAdapter.MessageErrorHolder target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing or the view is not a TextView.
    target.textMessageError = Utils.findRequiredViewAsType(source, R.id.textMessageError, "field 'textMessageError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageErrorAdapter.MessageErrorHolder target = this.target;
    // Having a null target here means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMessageError = null;
  }
}
