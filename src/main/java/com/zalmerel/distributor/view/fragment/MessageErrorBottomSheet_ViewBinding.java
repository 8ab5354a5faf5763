/*
 * Sets MessageErrorBottomSheet's four view fields from an inflated layout in the constructor and
 * sets them back to null in unbind, which may run once.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MessageErrorBottomSheet_ViewBinding implements Unbinder {
  private MessageErrorBottomSheet target;

  @UiThread
  public MessageErrorBottomSheet_ViewBinding(MessageErrorBottomSheet target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing from the source view or the
    // view has another type.
    target.btnCancelRequest = Utils.findRequiredViewAsType(source, R.id.btnCancelRequest, "field 'btnCancelRequest'", Button.class);
    target.btnNextKeepOnTryn = Utils.findRequiredViewAsType(source, R.id.btnNextKeepOnTryn, "field 'btnNextKeepOnTryn'", Button.class);
    target.recycleViewMessageError = Utils.findRequiredViewAsType(source, R.id.recycleViewMessageError, "field 'recycleViewMessageError'", RecyclerView.class);
    target.textMessageTitle = Utils.findRequiredViewAsType(source, R.id.textMessageTitle, "field 'textMessageTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled on the first unbind, so a second call finds null and throws.
    MessageErrorBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancelRequest = null;
    target.btnNextKeepOnTryn = null;
    target.recycleViewMessageError = null;
    target.textMessageTitle = null;
  }
}
